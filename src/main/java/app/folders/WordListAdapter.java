/*
 * Lists flashcards as a line of words and a line of translations, with a multi-selection mode
 * driven by the selected flag on each Card. When nothing is selected, a long press marks the
 * pressed card and starts selection mode. While any card is selected, taps toggle cards; once none
 * is left selected, a tap opens the word dialog for that position instead. Each selection change
 * calls notifyDataSetChanged, which is overridden here to also animate the activity's menu button
 * in or out. Each change also asks WordsActivity to rebuild its options menu, so the activity must
 * be a WordsActivity with a view whose id is button_menu.
 */
package app.folders;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import models.Card;
import app.dialogs.FlashcardDialogs;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.WordsActivity;

import java.util.ArrayList;

public class WordListAdapter extends ArrayAdapter<Card>
{
    private ArrayList<Card> items;
    private Activity activity;

    public WordListAdapter(ArrayList<Card> items, Activity activity)
    {
        super(activity, R.layout.item_word, items);

        this.items = items;
        this.activity = activity;
    }

    /**
     * Returns indices in ascending order; the list is empty when no card is selected.
     */
    public ArrayList<Integer> getSelectedPositions()
    {
        int i;
        ArrayList<Integer> output = new ArrayList();

        for(i = 0; i < items.size(); i++)
            if(items.get(i).isSelected() )
                output.add(i);

        return output;
    }

    /**
     * Stops at the first selected card. It can scan the whole list, and getView calls it once for
     * each row it binds.
     */
    public boolean hasSelection()
    {
        int i;

        for(i = 0; i < items.size(); i++)
            if(items.get(i).isSelected() )
                return true;

        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        WordViewHolder viewHolder;
        final Card card = getItem(position);

        if(convertView == null)
        {
            viewHolder = new WordViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext() );
            view = (View)inflater.inflate(R.layout.item_word, parent, false);

            viewHolder.layout = (FrameLayout)view.findViewById(R.id.layout);
            viewHolder.wordText = (TextView)view.findViewById(R.id.word);
            viewHolder.translationText = (TextView)view.findViewById(R.id.translation);
            viewHolder.checkBox = (CheckBox)view.findViewById(R.id.checkbox);

            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;

            viewHolder = (WordViewHolder)view.getTag();
        }

        // Comma-separated words, each followed by its note in brackets
        String wordText = "";
        // Requires getWordNotes to have an entry at each index of getWords. For example, words
        // [cat, kitty] with notes ["", informal] build "cat, kitty" followed by "[informal]" in
        // red italics. An empty words list leaves the line blank.
        for(int i = 0; i < card.getWords().size(); i++)
        {
            if(i == 0)
                wordText = card.getWords().get(i);
            else
                wordText += ", " + card.getWords().get(i);

            if(!card.getWordNotes().get(i).equals("") )
                wordText += " <font color='red'>[<i>" + card.getWordNotes().get(i) + "</i>]</font>";
        }

        // Html.fromHtml turns the font and i tags into colour and italic spans.
        viewHolder.wordText.setText(Html.fromHtml(wordText), TextView.BufferType.SPANNABLE);

        String translationText = "";
        // Same rule for translations: getTranslationNotes needs an entry for every translation,
        // and any non-empty note is added in blue.
        for(int i = 0; i < card.getTranslations().size(); i++)
        {
            if(i == 0)
                translationText = card.getTranslations().get(i);
            else
                translationText += ", " + card.getTranslations().get(i);

            if(!card.getTranslationNotes().get(i).equals("") )
                translationText += " <font color='blue'>[<i>" + card.getTranslationNotes().get(i) + "</i>]</font>";
        }

        viewHolder.translationText.setText(Html.fromHtml(translationText), TextView.BufferType.SPANNABLE);

        viewHolder.checkBox.setChecked(card.isSelected() );

        // Each row shows its checkbox while any card is selected. INVISIBLE rather than GONE keeps
        // the checkbox's space in the row in both modes.
        if(hasSelection() )
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        else
            viewHolder.checkBox.setVisibility(View.INVISIBLE);

        viewHolder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // In selection mode a tap toggles the card. Clearing the last selected card ends
                // the mode, because hasSelection then returns false.
                if(hasSelection() )
                {
                    if(card.isSelected() )
                        card.setSelected(false);
                    else
                        card.setSelected(true);

                    notifyDataSetChanged();

                    ((WordsActivity)activity).invalidateOptionsMenu();
                }
                else
                {
                    // Outside selection mode, the tapped row's position is passed on to identify
                    // the card for the dialog.
                    final FlashcardDialogs dialog = new FlashcardDialogs(activity);
                    final WordsActivity wordsActivity = (WordsActivity)activity;

                    dialog.showWordDialog(wordsActivity.getFolder(), wordsActivity.getLanguage(), position);
                }
            }
        } );

        viewHolder.layout.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View view)
            {
                // A long press only starts selection. When a selection already exists it returns
                // false, leaving the event unconsumed.
                if(!hasSelection() )
                {
                    card.setSelected(true);

                    notifyDataSetChanged();

                    ((WordsActivity)activity).invalidateOptionsMenu();
                    return true;
                }

                return false;
            }
        } );

        return view;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // The list is redrawn first, then the menu button is brought in line with the new
        // selection state.
        super.notifyDataSetChanged();

        final View menuButton = activity.findViewById(R.id.button_menu);

        // Show the menu button while something is selected, hide it otherwise
        if(hasSelection() && menuButton.getVisibility() == View.GONE)
        {
            // Runs only while the button is GONE, so repeated notifications during selection don't
            // restart the animation. The button becomes VISIBLE only when the animation ends.
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.show);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationEnd(Animation animation)
                {
                    menuButton.setVisibility(View.VISIBLE);
                }
            }
            );

            menuButton.startAnimation(animation);
        }

        // Mirrors the show case: the button stays VISIBLE until the hide animation ends, then
        // becomes GONE.
        if(!hasSelection() && menuButton.getVisibility() == View.VISIBLE)
        {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.hide);
            animation.setAnimationListener(new Animation.AnimationListener()
            {
                public void onAnimationStart(Animation animation)
                {
                }

                public void onAnimationRepeat(Animation animation)
                {
                }

                public void onAnimationEnd(Animation animation)
                {
                    menuButton.setVisibility(View.GONE);
                }
            }
            );

            menuButton.startAnimation(animation);
        }
    }

    /**
     * Caches the row's views in the view tag so a recycled row skips findViewById.
     */
    private static class WordViewHolder
    {
        FrameLayout layout;
        TextView wordText;
        TextView translationText;
        CheckBox checkBox;
    }
}
