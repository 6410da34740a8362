/*
 * Shows the user's languages, each as a titled frame followed by a list of that language's
 * folders. It also hosts the dialogs that inspect, rename, re-id or delete a language and that
 * import folders. Language names and ids live in two parallel setting lists read by loadLanguages,
 * and refreshFolderList rebuilds every frame, adapter and folder list from those lists and the
 * FolderStore on create, on resume and after an edit or import. A floating button opens a menu of
 * add and import actions, and openFabMenu and closeFabMenu swap its two toggle buttons and animate
 * the menu frame. A friend import fetches a shared Firestore document by a six-character code and
 * hands its data string to the FolderStore.
 */
package com.talletia.flashcards.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.import_export.ImportDriveActivity;
import com.talletia.flashcards.activities.import_export.ImportTextActivity;
import com.talletia.flashcards.activities.import_export.ImportWebActivity;

import app.folders.FolderAdapter;
import app.dialogs.FlashcardDialogs;
import app.dialogs.FolderStore;
import app.dialogs.ProgressStore;
import models.Folder;

import java.util.ArrayList;
import java.util.Map;

public class FoldersActivity extends AppCompatActivity {

	/**
	 * Reads the theme, sort mode, ad flag and the two language lists, and writes the language
	 * lists back after an edit.
	 */
	private ProgressStore settings;
	/**
	 * Stores folders and cards per language id; used here to sort, load, save and import folders.
	 */
	private FolderStore database;

	private LinearLayout contentLayout, emptyLayout;

	/**
	 * Parallel lists: position i of languageNames is the display name for the id at position i of
	 * languageIds, and the refresh, the dialogs and the edit logic all pair them by index.
	 */
	public ArrayList<String> languageNames, languageIds;
	/**
	 * Rebuilt on each refresh with one entry per language in the same order; an empty list is
	 * added where the store returns null.
	 */
	public ArrayList<ArrayList<Folder>> foldersByLanguage;
	/**
	 * One adapter per language list, in language order, replaced on each refresh.
	 */
	public ArrayList<FolderAdapter> adapters;

	private FloatingActionButton fabMore;

	@Override
	public void onBackPressed() {
		// Finishes without calling super so the exit can use the custom stay/exit animation pair.
		finish();
		overridePendingTransition(R.anim.activity_stay, R.anim.activity_exit);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		settings = new ProgressStore(this);
		database = new FolderStore(this);

		// A stored theme id that fails to apply falls back to the green light theme; setTheme runs
		// before setContentView so the layout is inflated with it.
		try {
			// theme init
			setTheme(settings.getIntSetting("themeID", R.style.GreenLightTheme));
		} catch (Exception e) {
			setTheme(R.style.GreenLightTheme);
			e.printStackTrace();
		}
		setContentView(R.layout.activity_folders);

		try {
			loadLanguages();

			// ads
			if(!settings.getBooleanSetting("ppppppp", false)) {
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(getResources().getString(R.string.admob_banner_id));
				((LinearLayout) findViewById(R.id.activity_layout)).addView(adView);
				adView.setVisibility(View.GONE);
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						adView.setVisibility(View.VISIBLE);
					}
				});
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}

			// objects init
			contentLayout = findViewById(R.id.layout_content);
			emptyLayout = findViewById(R.id.empty_layout);

			// The menu frame and the close button start hidden, so only the open button shows
			// until openFabMenu runs.
			findViewById(R.id.frame_fabmenu).setVisibility(View.GONE);
			findViewById(R.id.fab_less).setVisibility(View.GONE);
			fabMore = findViewById(R.id.fab_more);
			fabMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openFabMenu();
				}
			});
			findViewById(R.id.fab_less).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					closeFabMenu();
				}
			});
			findViewById(R.id.fab_add_folder).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					FlashcardDialogs dialog = new FlashcardDialogs(FoldersActivity.this);
					dialog.showCreateFolderDialog();
					closeFabMenu();
				}
			});
			findViewById(R.id.fab_add_language).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(FoldersActivity.this, NewLanguageActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
					// Finishes this activity after starting NewLanguageActivity, so back from
					// there does not return to this instance.
					finish();
				}
			});
			findViewById(R.id.fab_import).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showImportChoiceDialog();
					closeFabMenu();
				}
			});

			// Builds the lists first, then slides the open button up into view.
			refreshFolderList();
			animateFabIn();
		} catch (Exception e) {
			// failed to init
			Toast.makeText(getBaseContext(), "unexpected onCreate error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Refreshing here picks up folders and languages changed while another activity was in
			// front, and closing the menu resets it if it was left open.
			refreshFolderList();
			closeFabMenu();
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "unexpected onResume error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void loadLanguages() {
		languageNames = settings.getSettingList("language_list");
		languageIds = settings.getSettingList("language_id_list");
		// If either setting is missing, both lists are replaced with empty ones, so the activity
		// shows the empty state instead of pairing a list with null.
		if (languageNames == null || languageIds == null) {
			languageNames = new ArrayList<String>();
			languageIds = new ArrayList<String>();
		}
	}

	public void refreshFolderList() {
		try {
			// Fresh collections each time, so adapters and folder lists from an earlier refresh
			// are not kept.
			foldersByLanguage = new ArrayList<ArrayList<Folder>>();
			adapters = new ArrayList<FolderAdapter>();
			loadLanguages();

			// show empty if need
			if (languageNames.size() == 0) {
				emptyLayout.setVisibility(View.VISIBLE);
			} else {
				emptyLayout.setVisibility(View.INVISIBLE);
			}

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// clear
			contentLayout.removeAllViews();
			// enter languages, start foreach through languages
			for (int languageIndex = 0; languageIndex < languageNames.size(); languageIndex++) {
				// language frame
				String currentLang = languageNames.get(languageIndex);
				String langId = languageIds.get(languageIndex);

				// get frame objects
				View item = inflater.inflate(R.layout.item_language_frame, null);
				TextView languageTV = item.findViewById(R.id.textview_title);
				languageTV.setText(currentLang);
				final int index = languageIndex;
				item.findViewById(R.id.button_settings).setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						showLanguageInfoDialog(index);
					}
				});
				contentLayout.addView(item);

				// load all folders
				// sort folders first
				database.sortFolders(langId, settings.getIntSetting("folders_sort", 1));
				ArrayList<Folder> folders = database.loadFolders(languageIds.get(languageIndex));
				if (folders != null) {
					foldersByLanguage.add(folders);
				} else {
					foldersByLanguage.add(new ArrayList<Folder>());
				}

				// list
				View folderList = inflater.inflate(R.layout.list_folders, null);
				ListView listView = folderList.findViewById(R.id.listView);
				contentLayout.addView(folderList);

				// no folders
				if (folders == null || folders.size() == 0) {
					View noItems = inflater.inflate(R.layout.item_no_folders, null);
					contentLayout.addView(noItems);
				}

				FolderAdapter adapter = new FolderAdapter(folders, this);
				listView.setAdapter(adapter);
				adapters.add(adapter);

				// adjust list height

				ListAdapter adapter1 = listView.getAdapter();

				// Sets the list height to fit every row at 52dp each, plus dividers. For example,
				// at a density of 2.0 three rows give 3 * 104 = 312 px plus two divider heights.
				if (adapter1 != null) {
					int totalHeight = 0;

					for (int i = 0; i < adapter1.getCount(); i++) {
						float fpx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52, getResources().getDisplayMetrics());
						int px = (int) fpx;

						totalHeight += px;
					}

					ViewGroup.LayoutParams params = listView.getLayoutParams();
					// Dividers sit only between rows, so n rows add n - 1 divider heights;
					// Math.max keeps that count at zero for an empty list.
					params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, adapter1.getCount() - 1));
					listView.setLayoutParams(params);
				}

			}
		} catch (Exception e) {
			// error, e.g. unexpected data set
			Toast.makeText(getBaseContext(), "refresh error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Shows the name, id and folder count of the language at index, with buttons that open the
	 * edit dialog or the delete confirmation and then close this dialog.
	 */
	private void showLanguageInfoDialog(final int index) {
		// inflate layout
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_language_info, null);

		// initialize dialog
		androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create();
		dialog.show();

		// get data
		final String name = languageNames.get(index);
		final String id = languageIds.get(index);

		// get elements and fill
		TextView titleTextView = view.findViewById(R.id.textview_title);
		titleTextView.setText(name);

		TextView idTextView = view.findViewById(R.id.textview_id);
		idTextView.setText(id);

		TextView foldersTextView = view.findViewById(R.id.textview_folders);
		// The folder count comes from loading that language's folders from the store.
		foldersTextView.setText(getString(R.string.folders) + ": " + database.loadFolders(id).size());

		view.findViewById(R.id.button_edit).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				showEditLanguageDialog(index);
				dialog.cancel();
			}
		});

		view.findViewById(R.id.button_delete).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FlashcardDialogs flashcardDialogs = new FlashcardDialogs(FoldersActivity.this);
				flashcardDialogs.confirmDeleteLanguage(index);
				dialog.cancel();
			}
		});
	}

	private void showEditLanguageDialog(final int index) {
		final String oldName = languageNames.get(index);
		final String oldId = languageIds.get(index);

		View view = getLayoutInflater().inflate(R.layout.dialog_language, null);

		// The buttons get null listeners here and real ones after show(), because getButton
		// returns them only once the dialog is shown. A listener set directly on the button also
		// keeps the dialog from closing on its own.
		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(view)
			.setPositiveButton(R.string.edit, null)
			.setNegativeButton(R.string.cancel, null)
			.create();
		dialog.show();

		final EditText textInput = view.findViewById(R.id.edittext_language);
		final EditText idInput = view.findViewById(R.id.edittext_language_id);

		textInput.setText(oldName);
		idInput.setText(oldId);
		textInput.setSelection(oldName.length());

		Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// check edit
				if (!(idInput.getText().toString().equals(oldId) && textInput.getText().toString().equals(oldName))) {
					// edited
					// new params
					String name = textInput.getText().toString();
					String id = idInput.getText().toString();

					// first load all old data
					ArrayList<Folder> oldLanguageFolders = database.loadFolders(oldId);
					// copy each folder's data to the new id
					for (int i = 0; i < oldLanguageFolders.size(); i++) {
						database.saveCards(oldLanguageFolders.get(i).getName(), id,
							database.loadCards(oldLanguageFolders.get(i).getName(), oldId));
					}
					// delete old language
					database.saveFolders(oldId, new ArrayList<Folder>());
					// move new references
					database.saveFolders(id, oldLanguageFolders);

					// change data in settings
					int currentLanguageIndex = languageIds.indexOf(oldId);
					languageNames.set(currentLanguageIndex, name);
					languageIds.set(currentLanguageIndex, id);

					// save changes
					settings.saveListSetting("language_list", languageNames);
					settings.saveListSetting("language_id_list", languageIds);
					refreshFolderList();
				}
				dialog.cancel();
				// Reopens the info dialog at the same index, which now reads the edited name and
				// id from the updated lists.
				showLanguageInfoDialog(index);
			}
		});

		Button cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Enables the edit button only when the name has 1 to 31 characters and the id has 2 or 3
		// characters and is either unused by any language or equal to this language's own id. For
		// example, a new id "ab" is refused while another language uses "ab", unless oldId is
		// "ab". The check runs only after one of the fields changes.
		TextWatcher watcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// if name field OR id field is empty
				// disable button
				// if not edited
				button.setEnabled(
					// check name
					(textInput.getText().toString().length() > 0) &&
						(textInput.getText().toString().length() < 32)
						// check id
						&& (idInput.getText().toString().length() >= 2) &&
						(idInput.getText().toString().length() <= 3) &&
						((languageIds.indexOf(idInput.getText().toString()) == -1) ||
						// or id not edited
						idInput.getText().toString().equals(oldId)));
			}
		};

		// add listener
		textInput.addTextChangedListener(watcher);
		idInput.addTextChangedListener(watcher);
	}

	private void showImportChoiceDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_choose_import, null);

		final androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setView(view).create();

		view.findViewById(R.id.button_import_text).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Text import needs at least one language; with none, an error toast shows and the
				// choice dialog stays open.
				if (FoldersActivity.this.languageIds.size() != 0) {
					Intent i = new Intent(FoldersActivity.this, ImportTextActivity.class);
					startActivity(i);
					overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
					dialog.cancel();
				} else {
					Toast.makeText(
						FoldersActivity.this.getBaseContext(), R.string.error, Toast.LENGTH_SHORT)
						.show();
				}
			}
		});

		view.findViewById(R.id.button_import_web).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(FoldersActivity.this, ImportWebActivity.class);
				startActivity(i);
				overridePendingTransition(R.anim.activity_open, R.anim.activity_stay);
				dialog.cancel();
			}
		});

		view.findViewById(R.id.button_import_friend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Friend import needs a signed-in user; without one only a toast shows and the
				// choice dialog stays open.
				if (FirebaseAuth.getInstance().getCurrentUser() == null) {
					Toast.makeText(FoldersActivity.this, R.string.no_signed_in, Toast.LENGTH_SHORT)
						.show();
				} else {
					showImportFriendDialog();
					dialog.cancel();
				}
			}
		});

		view.findViewById(R.id.button_import_file).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// This choice only closes the dialog.
				dialog.cancel();
			}
		});

		view.findViewById(R.id.button_import_gdrive).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(FoldersActivity.this, ImportDriveActivity.class));
				dialog.cancel();
			}
		});

		dialog.show();
	}

	private void showImportFriendDialog() {
		final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_edittext_normal, null);

		final AlertDialog dialog = new AlertDialog.Builder(this)
			.setView(view)
			.setPositiveButton(R.string.ok, null)
			.create();
		dialog.show();

		final EditText codeInput = view.findViewById(R.id.edittext);
		codeInput.setHint(R.string.import_friend_code);

		final Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
		// Starts disabled; the watcher below enables it only when the code is exactly six
		// characters long.
		button.setEnabled(false);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The code dialog closes first, and a separate loading dialog stays up while the
				// request runs.
				dialog.cancel();
				FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
				FirebaseFirestore firestore = FirebaseFirestore.getInstance();
				if (user != null) {
					final AlertDialog loadingDialog = new AlertDialog.Builder(FoldersActivity.this)
						.setView(inflater.inflate(R.layout.dialog_loading, null))
						.create();
					loadingDialog.show();

					// The entered code is used as the document id in the share collection.
					firestore.collection("share")
						.document(codeInput.getText().toString())
						.get()
						.addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
							@Override
							public void onComplete(Task<DocumentSnapshot> task) {
								// If the loading dialog was dismissed before the reply arrived,
								// the result is dropped and nothing is imported.
								if (!loadingDialog.isShowing()) {
									return;
								}
								if (task.isSuccessful()) {
									DocumentSnapshot document = task.getResult();
									if (document.exists()) {
										Map<String, Object> map = document.getData();

										String author = (String) map.get("author");
										long version = (long) map.get("version");
										boolean share = (boolean) map.get("share");
										String data = (String) map.get("data");

										// A document whose share flag is false shows the
										// sharing-disabled error instead of importing.
										if (!share) {
											FlashcardDialogs dialogs = new FlashcardDialogs(FoldersActivity.this);
											dialogs.showErrorDialog(FoldersActivity.this.getString(R.string.import_friend_disabled));
										} else {
											// On success the loading dialog closes, the data
											// string goes to the store, the lists are rebuilt, and
											// the method returns before the final cancel below.
											loadingDialog.cancel();
											FoldersActivity.this.database.importFolder(data);
											FoldersActivity.this.refreshFolderList();
											FlashcardDialogs dialogs = new FlashcardDialogs(FoldersActivity.this);
											dialogs.showSuccessDialog(FoldersActivity.this.getString(R.string.import_friend_success));
											return;
										}
									} else {
										FlashcardDialogs dialogs = new FlashcardDialogs(FoldersActivity.this);
										dialogs.showErrorDialog(FoldersActivity.this.getString(R.string.import_friend_code_invalid));
									}
								} else {
									FlashcardDialogs dialogs = new FlashcardDialogs(FoldersActivity.this);
									dialogs.showErrorDialog(FoldersActivity.this.getString(R.string.server_error));
								}
								// The error paths (sharing off, unknown code, failed request) all
								// reach this line to close the loading dialog.
								loadingDialog.cancel();
							}
						});
				} else {
					Toast.makeText(FoldersActivity.this, R.string.no_signed_in, Toast.LENGTH_SHORT).show();
				}
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				button.setEnabled(codeInput.getText().toString().length() == 6);
			}
		});
	}

	private void closeFabMenu() {
		try {
			// Does nothing unless the menu frame is visible, so calls while the menu is already
			// closed change nothing.
			if (findViewById(R.id.frame_fabmenu).getVisibility() == View.VISIBLE) {
				Animation closeMenuAnimation = AnimationUtils.loadAnimation(this, R.anim.hide);
				closeMenuAnimation.setAnimationListener(new AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						// The frame is hidden only after the hide animation ends, so the animation
						// stays visible while it plays.
						findViewById(R.id.frame_fabmenu).setVisibility(View.GONE);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				// The toggle buttons swap at once, before the frame animation starts.
				fabMore.setVisibility(View.VISIBLE);
				findViewById(R.id.fab_less).setVisibility(View.GONE);
				findViewById(R.id.frame_fabmenu).startAnimation(closeMenuAnimation);
			}
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "closeFabMenu error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	private void animateFabIn() {
		float dp = 64;
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
		// Slides the open button from 64dp below its place up to it over 200 ms; at a density of
		// 3.0 it starts 192 px lower.
		Animation animation = new TranslateAnimation(0, 0, px, 0);
		animation.setDuration(200);
		fabMore.startAnimation(animation);
	}

	private void openFabMenu() {
		try {
			// Mirrors closeFabMenu: the close button replaces the open one, and the frame is made
			// visible before the show animation starts.
			fabMore.setVisibility(View.GONE);
			findViewById(R.id.fab_less).setVisibility(View.VISIBLE);
			findViewById(R.id.frame_fabmenu).setVisibility(View.VISIBLE);
			findViewById(R.id.frame_fabmenu).startAnimation(AnimationUtils.loadAnimation(this, R.anim.show));
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), "openFabMenu error", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
}
