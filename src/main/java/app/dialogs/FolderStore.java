/*
 * Reads and writes a language's folders and flashcards as line-based text files in the app's
 * private storage, named '<language id>\\folders.list' and '<language id>\\<folder>.folder'. Each
 * card field list is packed into one line by joinFields and unpacked by splitFields. Each loader
 * parses the exact line layout its matching saver writes, so the two must change together. On top
 * of these sit single-folder export and import, a whole-backup export and restore, a record of
 * recent cards, a set of seen message flags, and sorting. Most methods print and swallow
 * exceptions and report failure as false, null or an empty list.
 */
package app.dialogs;

import android.content.Context;

import com.talletia.dictionary.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Scanner;
import models.Card;
import models.Folder;

/**
 * Pomocny objekt pro praci se slozkami
 * */
public class FolderStore {

    private final Context context;
    /**
     * joinFields strips these characters from every field before packing. ';' splits fields, '$'
     * marks an empty field and '€' briefly stands in for a comma, so a field containing any of
     * them could not be unpacked intact.
     */
    public static final String[] separators = new String[]{";","€","$"};

    public FolderStore(Context c){
        context = c;
    }

    /**
     * Unpacks a line written by joinFields. Null and the empty string both give an empty list.
     * Otherwise the line is cut at ';' and each '$' piece becomes an empty field, so 'a;$;b' gives
     * [a, , b]. String.split drops trailing empty pieces, so an empty last field survives only
     * when it is written as '$'.
     */
    public ArrayList<String> splitFields(String fieldArray){

        if (fieldArray != null){
            if (fieldArray.equals("")) return new ArrayList<>();
            else{
                ArrayList<String> output = new ArrayList<>(Arrays.asList(fieldArray.split(";")));
                for (int i = 0; i<output.size(); i++){
                    if (output.get(i).equals("$")){
                        output.set(i,"");
                    }
                }

                return output;
            }

        } else return new ArrayList<>();
    }
    /**
     * Builds the text importFolder reads: folder name, language id, card count, then five lines
     * per card (words, translations, word notes, translation notes, association), then a closing
     * marker line. Card ids and the card file's padding lines are not included.
     */
    public String exportFolder(Folder folder){
        ArrayList<Card> cards = loadCards(folder.getName(), folder.getLanguageId());
        String export = "";
        export += folder.getName() + "\n";
        export += folder.getLanguageId() + "\n";
        export += cards.size() + "\n";
        for (int i = 0; i<cards.size(); i++){

            export += joinFields(cards.get(i).getWords()) + "\n";
            export += joinFields(cards.get(i).getTranslations()) + "\n";
            export += joinFields(cards.get(i).getWordNotes()) + "\n";
            export += joinFields(cards.get(i).getTranslationNotes()) + "\n";
            export += cards.get(i).getAssociation() + "\n";

        }
        // importFolder stops reading once it has the counted card lines, so this marker line is
        // never parsed.
        export += "*****" + context.getString(R.string.export_end_title) + "*****";
        return export;
    }

    /**
     * Concatenates the raw files of every registered language, in language_id_list order, into the
     * format restoreBackup reads. For each language it writes the line count of folders.list and
     * its lines, then the folder count. For each folder it writes the name, the card file's line
     * count and that file's lines. No language ids are written, so a restore matches blocks to
     * languages by position. A missing file makes readFileText return null and the split throw, so
     * the whole export returns null.
     */
    public String exportAllLanguages(){

        try {
            StringBuilder builder = new StringBuilder();

            ProgressStore progressStore = new ProgressStore(context);
            ArrayList<String> languages = progressStore.getSettingList("language_list");
            ArrayList<String> dirs = progressStore.getSettingList("language_id_list");

            // If either setting is missing, both are treated as empty and the export is an empty
            // string.
            if (languages == null || dirs == null){
                languages = new ArrayList<>();
                dirs = new ArrayList<>();
            }

            for (int i = 0; i<languages.size(); i++){
                String folders = readFileText(dirs.get(i)+"\\folders.list");

                // readFileText ends every line with '\n', so splitting gives the line count:
                // 'a\nb\n' gives 2. An empty file still splits into one piece.
                builder.append(folders.split("\n").length).append("\n");
                builder.append(folders);

                // The folder list is loaded only for its names and count. The text above is copied
                // as stored.
                ArrayList<Folder> folderList = loadFolders(dirs.get(i));
                builder.append(folderList.size()).append("\n");
                for (int j = 0; j<folderList.size(); j++){
                    String cards = readFileText(dirs.get(i)+"\\"+folderList.get(j).getName()+".folder");

                    builder.append(folderList.get(j).getName()).append("\n");
                    builder.append(cards.split("\n").length).append("\n");
                    builder.append(cards);
                }
            }

            return builder.toString();
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Packs a field list into one line, the inverse of splitFields. Null or an empty list gives
     * the empty string. Each element of the given list is overwritten in place: every ';', '€' and
     * '$' is removed, an element left empty becomes '$', and commas become '€'.
     */
    public String joinFields(ArrayList<String> cardFields){
        if (cardFields == null) return "";
        else if (cardFields.size() == 0) return "";
        else {
            for (int i = 0; i<cardFields.size(); i++){
                for (int sep = 0; sep<separators.length; sep++){
                    cardFields.set(i, cardFields.get(i).replace(separators[sep], ""));
                    // The check runs after each removal, so a field made only of separators ends
                    // as '$'. This holds even when the '$' pass empties it again: '$' becomes ''
                    // and then '$'.
                    if (cardFields.get(i).equals("")){
                        cardFields.set(i, "$");
                    }
                }
                cardFields.set(i, cardFields.get(i).replace(",", "€"));
            }
            // List.toString gives '[a, b]'. The brackets are cut off, ', ' becomes ';' and '€'
            // turns back into ','. Because field commas were swapped out first, ['x, y', ''] gives
            // 'x, y;$' and not a split at the inner comma.
            return cardFields.toString().substring(1,(cardFields.toString().length()-1)).replace(", ",";").replace("€",",");
        }
    }

    /**
     * Same packing, with fields shown comma-separated. A comma inside a field looks the same as
     * the separator, an empty field shows as '$', and the given list is overwritten as in
     * joinFields.
     */
    public String joinFieldsDisplay(ArrayList<String> cardFields){
        return joinFields(cardFields).replace(";",", ");
    }

    /**
     * Parses exportFolder text and registers the language if its id is new. It then saves the
     * cards under a folder name not yet used in that language and appends the folder to
     * folders.list. The cards are built with an empty id; loadCards later replaces an empty id
     * line with a generated one. Only exceptions give false; the results of saveCards and
     * saveFolders do not change the return value.
     */
    public boolean importFolder(String export){

        try {

            Scanner scanner = new Scanner(export);
            ArrayList<Card> cards = new ArrayList<>();

            String folderName = scanner.nextLine();
            String shortcut = scanner.nextLine();

            // A non-number count, or fewer lines than the count needs, makes parsing throw. That
            // returns false before any setting or file is written.
            int count = Integer.parseInt(scanner.nextLine());
            for (int i = 0; i<count; i++){
                Card newCard = new Card(splitFields(scanner.nextLine()),splitFields(scanner.nextLine()),folderName,shortcut,"");
                newCard.setWordNotes(splitFields(scanner.nextLine()));
                newCard.setTranslationNotes(splitFields(scanner.nextLine()));
                newCard.setAssociation(scanner.nextLine());
                cards.add(newCard);
            }


            //zaloha stavajicich jazyku
            ProgressStore progressStore = new ProgressStore(context);
            ArrayList<String> languages = progressStore.getSettingList("language_list");
            ArrayList<String> shortcuts = progressStore.getSettingList("language_id_list");

            if (languages == null || shortcuts == null){
                languages = new ArrayList<>();
                shortcuts = new ArrayList<>();
            }

            // A new id is appended to both settings together, keeping language_list and
            // language_id_list parallel by index.
            if (!shortcuts.contains(shortcut)){
                    //vyhleday nazev jazyka podle zkratky jazyka

                ArrayList<String> mainLanguages = new ArrayList<>(Arrays.asList(
                        context.getResources().getStringArray(R.array.main_languages)));
                ArrayList<String> mainLanguageIDs = new ArrayList<>(Arrays.asList(
                        context.getResources().getStringArray(R.array.main_languages_id)));

                String newLanguageName;
                // A known id takes the name at its own index in main_languages. Any other id gets
                // the localized language word plus the first unused number: with '<word> 1'
                // already taken, the new name is '<word> 2'.
                if (mainLanguageIDs.contains(shortcut)){
                    newLanguageName = mainLanguages.get(mainLanguageIDs.indexOf(shortcut));
                } else {
                    //pro neznamy jazyk pricist k jazyku cislo, kterym se bude liseit
                    String s = context.getString(R.string.language);

                    int count2 = 1;
                    while (languages.contains(s+" "+count2)) count2++;
                    newLanguageName = s + " " + count2;
                }
                languages.add(newLanguageName);

                shortcuts.add(shortcut);
                progressStore.saveListSetting("language_list",languages);
                progressStore.saveListSetting("language_id_list",shortcuts);
            }

            //zaloha slozek
            ArrayList<Folder> folders = loadFolders(shortcut);

            //pokud slozka jiz existuje, vkladat jako oddelenou (2),(3),...
            int count2 = 2;
            // On each match the candidate becomes "name (2)", then "name (3)", and so on, and the
            // scan starts over, so a numbered name listed before the plain one is still seen.
            String uniqueName = folderName;
            for (int i = 0; i<folders.size(); i++){
                if (folders.get(i).getName().equals(uniqueName)){
                    uniqueName = folderName + " (" + count2 + ")";
                    count2++;
                    i = -1;
                }
            }

            // The fifth argument is the card count. saveFolders does not store it, and loadFolders
            // recomputes it from the card file.
            Folder importFolder = new Folder(uniqueName, shortcut, false, "", -1, System.currentTimeMillis());
            folders.add(importFolder);
            folderName = uniqueName;

            //vytvoreni nove slozky ze zalohy
            saveCards(folderName, shortcut, cards);
            // The card file is written before the folder list because loadFolders empties its
            // whole result when a listed folder's card file can't be read.
            saveFolders(shortcut, folders);
            return true;

        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reads '<dir>\\<name>.folder'; the backslash is part of a flat file name in private storage,
     * not a subdirectory. The file holds a count line, then eight lines per card in saveCards
     * order, the last two being padding. Returns null for a missing file, a non-number count, or a
     * file shorter than the count needs, since a null id line throws below.
     */
    public ArrayList<Card> loadCards(String name, String dir){

        try {

            FileInputStream inputStream = context.openFileInput(dir+"\\"+name+".folder");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            ArrayList<Card> cards = new ArrayList<>();
            int count = Integer.parseInt(r.readLine());

            boolean newIds = false;

            for (int i = 0; i<count; i++){
                ArrayList<String> front = splitFields(r.readLine());
                ArrayList<String> back = splitFields(r.readLine());
                ArrayList<String> examples = splitFields(r.readLine());
                ArrayList<String> notes = splitFields(r.readLine());
                String comment = r.readLine();
                String id = r.readLine();

                r.readLine();
                r.readLine();

                // An empty id, or padding text in the id slot, is replaced by a freshly generated
                // id.
                if (id.equals("") || id.equals("free line")) {

                    id = IdGenerator.generateId();
                    newIds = true;
                }


                Card newCard = new Card(front,back,name,dir,id);
                newCard.setWordNotes(examples);
                newCard.setTranslationNotes(notes);
                newCard.setAssociation(comment);

                cards.add(newCard);
            }

            r.close();
            inputStream.close();

            // The file is rewritten once so the new ids stay fixed on later loads. Callers that
            // only read, such as loadFolders, can therefore still rewrite card files.
            if (newIds) saveCards(name, dir, cards);

            return cards;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A folder list has a count line, then nine lines per folder, the last three the share state;
     * saveFolders writes the same nine lines. Each folder's card file is loaded to get its
     * card count. A folder whose card file can't be read makes the whole result empty. Never
     * returns null.
     */
    public ArrayList<Folder> loadFolders(String shortcut){

        try {

            FileInputStream inputStream = context.openFileInput(shortcut+"\\folders.list");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            ArrayList<Folder> folders = new ArrayList<>();
            int count = Integer.parseInt(r.readLine());

            for (int i = 0; i<count; i++){
                String name = r.readLine();
                String hidden = r.readLine();
                String mode = r.readLine();

                String createdAt = r.readLine();
                String lastUsed = r.readLine();
                String extra = r.readLine();

                String shared = r.readLine();
                String shareCode = r.readLine();
                String sharedTime = r.readLine();

                boolean isHidden;
                long createdAtTime;
                long lastUsedTime;
                long extraTime;

                try{
                    // Boolean.parseBoolean never throws: anything but 'true' (ignoring case) gives
                    // false.
                    isHidden = Boolean.parseBoolean(hidden);
                } catch (Exception e){
                    isHidden = false;
                }

                try{
                    createdAtTime = Long.parseLong(createdAt);
                } catch (Exception e){
                    createdAtTime = -1;
                }

                try{
                    lastUsedTime = Long.parseLong(lastUsed);
                } catch (Exception e){
                    lastUsedTime = -1;
                }

                try{
                    // saveFolders writes '-' on this line, so for lists it wrote, extraTime is
                    // always -1.
                    extraTime = Long.parseLong(extra);
                } catch (Exception e){
                    extraTime = -1;
                }

                // Each folder's cards are loaded here just for the count. A null from loadCards
                // throws at size() and empties the whole result.
                Folder newFolder = new Folder(name,shortcut,isHidden,mode,loadCards(name,shortcut).size(), createdAtTime);
                newFolder.setLastUsed(lastUsedTime);
                newFolder.setExtra(extraTime);
                // Lists written before the share state was kept hold "-" there: not shared.
                newFolder.setShared(Boolean.parseBoolean(shared));
                newFolder.setShareCode(shareCode);
                try{
                    newFolder.setSharedTime(Long.parseLong(sharedTime));
                } catch (Exception e){
                    newFolder.setSharedTime(-1);
                }
                folders.add(newFolder);
            }

            r.close();
            inputStream.close();
            return folders;
        } catch (Exception e){
            e.printStackTrace();
            return new ArrayList<>();
        }
    }

    /**
     * The names of a language's folders, in folders.list order.
     */
    public ArrayList<String> getFolderNames(String shortcut){
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Folder> folders = loadFolders(shortcut);
        for (int i = 0; i<folders.size(); i++) names.add(folders.get(i).getName());
        return names;
    }

    /**
     * After a restore has written folder files, adds the named folders that folders.list lacks.
     * Null keeps the list as it is.
     */
    public void reloadFolders(String shortcut, ArrayList<String> names){
        if (names == null) return;
        // If loadFolders returns an empty list because some card file is unreadable, the list
        // saved below holds only the added names.
        ArrayList<Folder> folders = loadFolders(shortcut);
        ArrayList<String> known = getFolderNames(shortcut);
        for (int i = 0; i<names.size(); i++){
            if (!known.contains(names.get(i))){
                folders.add(new Folder(names.get(i), shortcut, false, "", -1, System.currentTimeMillis()));
                // known grows as names are added, so a name repeated in the input is added once.
                known.add(names.get(i));
            }
        }
        saveFolders(shortcut, folders);
    }

    /**
     * Reads the Java-serialized integer list written by saveLastIds. A missing file gives null
     * without printing. Any other failure, such as a stored object that is not an ArrayList, is
     * printed and also gives null.
     */
    public ArrayList<Integer> loadLastIds(){
        try {
            FileInputStream inputStream = context.openFileInput("last\\last.l");
            ObjectInputStream l = new ObjectInputStream(inputStream);
            ArrayList<Integer> saved = (ArrayList<Integer>) l.readObject();
            l.close();
            return saved;
        } catch (FileNotFoundException f){
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Rebuilds the recent-card list from saveLastCards' file, which has eleven lines per entry.
     * Only the id, folder and language dir are read from each entry. Each card is looked up by id
     * in a freshly loaded folder file, so it reflects that folder's current content, and an entry
     * whose card is gone is skipped. A folder that can't be loaded makes loadCards return null,
     * and the call then returns null.
     */
    public ArrayList<Card> loadLastCards(){

        try {

            FileInputStream inputStream = context.openFileInput("last\\last.w");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            ArrayList<Card> cards = new ArrayList<>();
            int count = Integer.parseInt(r.readLine());

            for (int i = 0; i<count; i++){
                String id = r.readLine();
                String folder = r.readLine();
                String dir = r.readLine();

                //zbyvajici ulozene radky karty se zde nepouzivaji
                r.readLine();
                r.readLine();
                r.readLine();

                r.readLine();
                r.readLine();
                r.readLine();
                r.readLine();
                r.readLine();


                ArrayList<Card> folderCards = loadCards(folder, dir);

                for (int j = 0; j<folderCards.size(); j++){
                    if (folderCards.get(j).getId().equals(id)){
                        cards.add(folderCards.get(j));
                        break;
                    }
                }
            }

            r.close();
            inputStream.close();
            return cards;
        } catch (FileNotFoundException f){
            return null;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Moves or copies the cards at the given positions from sourceFolder in sourceDir into each
     * folder named in targetFolders within targetDir. The same Card objects are added, not copies.
     * With delete set, the source is rewritten without them.
     */
    public boolean moveCards(String sourceFolder, String sourceDir, ArrayList<String> targetFolders, String targetDir, ArrayList<Integer> selectedCards, boolean delete){

        try {
            ArrayList<Card> sourceCards = loadCards(sourceFolder, sourceDir);

            for (int i = 0; i<targetFolders.size(); i++){
                String folder = targetFolders.get(i);
                // Each target starts from a full copy of the source. Every target therefore gets
                // the same selected cards, and the source is saved with the same remainder each
                // time.
                ArrayList<Card> remainingCards = new ArrayList<>(sourceCards);
                ArrayList<Card> targetCards = loadCards(folder, targetDir);

                // Positions are taken from last to first, so each removal only shifts cards
                // already handled; selectedCards must be ascending. Selecting [1, 3] from [a, b,
                // c, d] appends d then b to the target and leaves [a, c].
                for (int s = selectedCards.size()-1; s >= 0; s--){
                    targetCards.add(remainingCards.get(selectedCards.get(s)));
                    // The int cast selects remove(int index); an Integer argument would call
                    // remove(Object) and look for an equal element.
                    if (delete) remainingCards.remove((int) selectedCards.get(s));
                }

                // Without delete, the source file is rewritten with its cards unchanged.
                saveCards(sourceFolder, sourceDir, remainingCards);
                saveCards(folder, targetDir, targetCards);
            }

            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the whole file with '\n' after every line, including the last, so a file with no
     * final newline gains one. The parameter is a file name. Any failure returns null without
     * printing.
     */
    public String readFileText(String dir){
        try {
            String read = "";

            FileInputStream inputStream = context.openFileInput(dir);
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            while ((line = r.readLine()) != null){
                read += line + "\n";
            }

            r.close();
            inputStream.close();

            return read;
        } catch (Exception e){
            return null;
        }
    }

    /**
     * Overwrites the card file with a count line and eight lines per card, the layout loadCards
     * reads; the two padding lines keep that eight-line stride. Fields pass through joinFields,
     * which overwrites the elements of the lists the getters return.
     */
    public boolean saveCards(String name, String dir, ArrayList<Card> cards){

        try {
            FileOutputStream outputStream = context.openFileOutput(dir+"\\"+name+".folder",Context.MODE_PRIVATE);

            outputStream.write((cards.size()+"\n").getBytes());
            for (int i = 0; i<cards.size(); i++){
                outputStream.write((joinFields(cards.get(i).getWords()) + "\n").getBytes());
                outputStream.write((joinFields(cards.get(i).getTranslations()) + "\n").getBytes());
                outputStream.write((joinFields(cards.get(i).getWordNotes()) + "\n").getBytes());
                outputStream.write((joinFields(cards.get(i).getTranslationNotes()) + "\n").getBytes());
                outputStream.write((cards.get(i).getAssociation() + "\n").getBytes());
                outputStream.write((cards.get(i).getId() + "\n").getBytes());
                outputStream.write(("free line" + "\n").getBytes());
                outputStream.write(("free line" + "\n").getBytes());

            }

            outputStream.close();

            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Nine lines per folder: name, hidden, mode, created, last used, a "-" padding line, then the
     * share state (shared, share code, shared time), as loadFolders reads them.
     */
    public boolean saveFolders(String shortcut, ArrayList<Folder> folders){

        try {
            FileOutputStream outputStream = context.openFileOutput(shortcut+"\\folders.list",Context.MODE_PRIVATE);

            outputStream.write((folders.size()+"\n").getBytes());
            for (int i = 0; i<folders.size(); i++){
                outputStream.write((folders.get(i).getName() + "\n").getBytes());
                outputStream.write((folders.get(i).isHidden() + "\n").getBytes());
                // This line holds getTag(), which loadFolders passes back as the Folder
                // constructor's fourth argument.
                outputStream.write((folders.get(i).getTag() + "\n").getBytes());

                outputStream.write((folders.get(i).getCreatedAt() + "\n").getBytes());
                outputStream.write((folders.get(i).getLastUsed() + "\n").getBytes());
                outputStream.write(("-" + "\n").getBytes());
                outputStream.write((folders.get(i).isShared() + "\n").getBytes());
                outputStream.write((folders.get(i).getShareCode() + "\n").getBytes());
                outputStream.write((folders.get(i).getSharedTime() + "\n").getBytes());
            }

            outputStream.close();

            return true;
        } catch (Exception e){
            System.out.println(shortcut);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores the list with Java object serialization for loadLastIds. A failure is only printed.
     */
    public void saveLastIds(ArrayList<Integer> ids){
        try {
            FileOutputStream outputStream = context.openFileOutput("last\\last.l",Context.MODE_PRIVATE);

            ObjectOutputStream l = new ObjectOutputStream(outputStream);
            l.writeObject(ids);
            l.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes eleven lines per card: id, folder, language, ignored flag, weight, getCorrect value,
     * last learned and four padding lines. loadLastCards reads back only the first three, so the
     * learning values stored here are not restored by it.
     */
    public void saveLastCards(ArrayList<Card> cards){
        try {
            FileOutputStream outputStream = context.openFileOutput("last\\last.w",Context.MODE_PRIVATE);

        outputStream.write((cards.size()+"\n").getBytes());
        for (int i = 0; i<cards.size(); i++){
            outputStream.write((cards.get(i).getId() + "\n").getBytes());
            outputStream.write((cards.get(i).getFolder() + "\n").getBytes());
            outputStream.write((cards.get(i).getLanguage() + "\n").getBytes());

            outputStream.write((cards.get(i).isIgnored() + "\n").getBytes());
            outputStream.write((cards.get(i).getWeight() + "\n").getBytes());
            outputStream.write((cards.get(i).getCorrect() + "\n").getBytes());

            outputStream.write((cards.get(i).getLastLearned() + "\n").getBytes());
            outputStream.write(("free line" + "\n").getBytes());
            outputStream.write(("free line" + "\n").getBytes());
            outputStream.write(("free line" + "\n").getBytes());
            outputStream.write(("free line" + "\n").getBytes());
        }

        outputStream.close();
    } catch (Exception e){
        e.printStackTrace();
    }
    }

    /**
     * Null or empty input counts as success with nothing written. The language blocks are read in
     * order, each written into the language directory at the same index, as exportAllLanguages
     * wrote them. With no languages registered this returns false.
     */
    public boolean restoreBackup(String input){

        if (input != null){
            if (input.equals("")) return true;
        } else return true;

        try {
             ProgressStore progressStore = new ProgressStore(context);
            ArrayList<String> languages = progressStore.getSettingList("language_list");
            ArrayList<String> dirs = progressStore.getSettingList("language_id_list");

            if (languages == null || dirs == null){
                languages = new ArrayList<>();
                dirs = new ArrayList<>();
            }

            String[] lines = input.split("\n");
            if (languages.size() > 0){
                int line = -1;
              // Blocks are matched to dirs by index only, and any blocks after the last registered
              // language are left unread.
              for (int l = 0; l<dirs.size(); l++){
                int folderCount = Integer.parseInt(lines[++line]);
                String folderText = "";

                //prvni radek: pocet radku seznamu slozek, nasleduji tyto radky

                for (int i = 0; i<folderCount; i++){
                    // Pre-increment: line points at the count, so the first content line read follows it.
                    folderText += lines[++line] + "\n";
                }

                // writeFile replaces the whole file with the block's lines.
                writeFile(dirs.get(l)+"\\folders.list", folderText);

                //dale pocet slozek a pro kazdou: jmeno slozky, pocet radku, radky souboru slozky


                System.out.println("Actual line: " + line);
                    // A non-number count or a read past the end of the input throws, ending the
                    // restore with false. Files written before that point keep their new content.
                    int languageFolders = Integer.parseInt(lines[++line]);
                    for (int f = 0; f<languageFolders; f++){
                        String folderName = lines[++line];
                        int cardCount = Integer.parseInt(lines[++line]);

                        String cardText = "";

                        for (int i = 0; i<cardCount; i++){
                            cardText += lines[++line] + "\n";
                        }
                        writeFile(dirs.get(l)+"\\"+folderName+".folder", cardText);
                    }
              }
                return true;
            }

        } catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Replaces the file's whole content with the string; returns false on failure.
     */
    public boolean writeFile(String dir, String write){
        try {
            FileOutputStream outputStream = context.openFileOutput(dir,Context.MODE_PRIVATE);

            outputStream.write((write).getBytes());
            outputStream.close();

            return true;
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps messages.list as a set of message keys. It adds the key when remove is false and
     * deletes the first match when remove is true. The file is written only when that changed the
     * list, so removing from an unreadable (treated as empty) list writes nothing.
     */
    public void updateMessageFlag(String message, boolean remove){
        ArrayList<String> messages = readList("messages");
        if (messages == null) messages = new ArrayList<>();

        if (remove){
            if (messages.contains(message)) messages.remove(messages.indexOf(message));
            else return;
        }
        else {
            if (!messages.contains(message)) messages.add(message);
            else return;
        }
        writeList("messages", messages);
    }

    /**
     * True when the key is not in messages.list. If the list can't be read, an empty list file is
     * created and the message counts as new. The file is read twice on the normal path.
     */
    public boolean isMessageNew(String message){
        if (readList("messages") != null){

            return !readList("messages").contains(message);
        }
        else {
           writeList("messages", new ArrayList<>());
           return true;
        }
    }



    /**
     * One item per line from '<name>.list'; null on any failure, such as a missing file.
     */
    private ArrayList<String> readList(String dir){
        try {
            FileInputStream inputStream = context.openFileInput(dir+".list");
            BufferedReader r = new BufferedReader(new InputStreamReader(inputStream));

            ArrayList<String> items = new ArrayList<>();
            String line;

            while ((line = r.readLine()) != null){
                items.add(line);
            }

            r.close();
            inputStream.close();
            return items;
        } catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites '<name>.list' with one item per line. Null gives false and writes nothing.
     */
    private boolean writeList(String dir, ArrayList<String> write){

        if (write == null) return false;
        else {
            try {
                FileOutputStream outputStream = context.openFileOutput(dir + ".list", Context.MODE_PRIVATE);
                for (int i = 0; i < write.size(); i++) {
                    outputStream.write((write.get(i) + "\n").getBytes());
                }

                outputStream.close();

                return true;

            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        }
    }

    /**
     * Reorders folders.list by name, ignoring case: mode 1 ascending, mode 2 descending. Any other
     * mode compares every pair as equal, and because Collections.sort is stable the order is kept,
     * though the list is still rewritten.
     */
    public boolean sortFolders(String shortcut,final int mode){
        ArrayList<Folder> folders = loadFolders(shortcut);
        if (folders != null){
            Collections.sort(folders, new Comparator<Folder>() {
                @Override
                public int compare(Folder folder1, Folder folder2) {

                    if (mode == 1) return folder1.getName().compareToIgnoreCase(folder2.getName());
                    else if (mode == 2) return folder2.getName().compareToIgnoreCase(folder1.getName());
                    return 0;
                }
            });

            saveFolders(shortcut,folders);
            return true;
            }
        else return false;
    }

    /**
     * Sorts a folder's cards by first word (mode 1 ascending, 2 descending) or by first
     * translation (modes 3 and 4), case-sensitively. Other modes keep the order. A card whose
     * words line was empty has no first word, so get(0) throws and the call returns false with the
     * file untouched. An unloadable folder also gives false. Otherwise the result is saveCards'
     * result.
     */
    public boolean sortCards(String name,String dir,final int mode){

        ArrayList<Card> cards = loadCards(name,dir);
        try {

            Collections.sort(cards, new Comparator<Card>() {
                @Override
                public int compare(Card card1, Card card2) {

                    if (mode == 1) return card1.getWords().get(0).compareTo(card2.getWords().get(0));
                    else if (mode == 2) return card2.getWords().get(0).compareTo(card1.getWords().get(0));
                    else if (mode == 3) return card1.getTranslations().get(0).compareTo(card2.getTranslations().get(0));
                    else if (mode == 4) return card2.getTranslations().get(0).compareTo(card1.getTranslations().get(0));
                    return 0;
                }
            });


            return saveCards(name,dir,cards);
        } catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }
}
