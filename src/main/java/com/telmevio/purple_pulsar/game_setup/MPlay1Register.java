/*
 * Lets player 1 type a name and pick one of 24 colour swatches, then passes both on to the next
 * setup screen or straight into gameplay. The extras of the starting intent are kept as
 * setupBundle. continueGameSetup reads the name field, adds the name and selectedColor to that
 * bundle, and starts MPlay2Register when the bundle's connected-player count is above 1, otherwise
 * GamePlay. selectedColor is the shared state: touch listeners, d-pad handlers and onStart all
 * change it. A highlighted swatch shows the app icon. To keep a single highlight, each change
 * first blanks all swatches and then marks one.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmevio.purple_pulsar.Debug;
import com.telmevio.purple_pulsar.GF;
import com.telmevio.purple_pulsar.GamePlay;
import com.telmevio.purple_pulsar.R;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * MPlay1Register: Multiplayer Player 1 Register
 *  this screen has the player 1 enter their name and color if playing Multiplayer mode with 1 or more players
 */
public class MPlay1Register extends Activity {

	/**
	 * Tag prefix passed with every message this screen sends through Debug.Log.
	 */
	private static final String LOG_TAG = "GameSetupPlayer1Register: ";

	// Data from previous Activity
	private Bundle setupBundle;

	// Data to go to next activity
	private String name = ""; // cannot be null
	/**
	 * 0 means no swatch is chosen; 1 to 24 name a swatch. The d-pad handlers treat these as four
	 * rows of six: 1-6 on top, 19-24 at the bottom, 1/7/13/19 on the left edge and 6/12/18/24 on
	 * the right edge. This value goes out unchanged as the player 1 colour.
	 */
	private int selectedColor = 0;

	// UI Views
	private ImageView
			color1,
			color2,
			color3,
			color4,
			color5,
			color6,
			color7,
			color8,
			color9,
			color10,
			color11,
			color12,
			color13,
			color14,
			color15,
			color16,
			color17,
			color18,
			color19,
			color20,
			color21,
			color22,
			color23,
			color24;


	/**
	 * Builds the screen and wires the on-screen back and continue buttons. The first highlight is
	 * set later, in onStart, because that is where selectedColor is applied to the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log("onCreate");

		// lock to landscape
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The layout must be inflated before any findViewById below, including the swatch lookups
        // in setupColorClickable, or those lookups return null.
        setContentView(R.layout.game_setup_player_setup);


        // set the title (need to reference it)
        TextView playerSetupTitle = (TextView) findViewById(R.id.player_setup_title_textview);
        // The layout is shared, so the heading is set here to say which player this screen is for.
        playerSetupTitle.setText("Player 1 Setup");

        // get the bundle passed from previous Activity - it has Game Type data (MultiPlayer vs Single Player, etc)
        setupBundle = getIntent().getExtras();

        // setup OnTouchListener for color selection
        setupColorClickable();


        // ouya menu / back button
		findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
			// The on-screen back button does the same as KEYCODE_BUTTON_B in onKeyDown.
			@Override
			public void onClick(View v) {
				Log("backButton");
				// Only closes this screen, which returns to whichever activity started it, with
				// nothing handed back.
				finish();
			}
		});

		// ouya selection / continue button
		findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log("continueButton");
				// Same path as KEYCODE_BUTTON_A, so touch and controller both reach one exit
				// point.
				continueGameSetup();
			}
		});

	}

	/**
	 * Runs on first display and again each time the screen becomes visible, such as on returning
	 * from MPlay2Register. It redraws the highlight from selectedColor, so a colour chosen earlier
	 * is still marked.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Log("onStart");

		// Paired with activityStop in onStop so the analytics session covers exactly the visible
		// period.
		EasyTracker.getInstance().activityStart(this);

		// set the initial color selection
		clearSelection(selectedColor);
		// On first start selectedColor is 0, so this right step lands on swatch 1 and gives the
		// screen an initial highlight. On later starts the stored swatch is shown again.
		if (selectedColor == 0) {
			handleDpadRight();
		} else {
			// changeSelection only paints one swatch. The clearSelection call above is what
			// removes any older highlight.
			changeSelection(selectedColor);
		}

	}

	/**
	 * Ends the analytics activity that onStart began.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log("onStop");

		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only logs; the screen keeps no resources of its own to release.
		Log("onDestroy");
	}


	/**
	 * Returns true only for keys acted on here. X and Y return false, and any unlisted key gets
	 * the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Stays false for X and Y, so those presses report as unhandled.
		boolean handled = false;

		switch (keyCode) {
			// Same action as the on-screen continue button.
			case KeyEvent.KEYCODE_BUTTON_A: // ouya 'o' button
				continueGameSetup();
				handled = true;
				break;

			// Same action as the on-screen back button.
			case KeyEvent.KEYCODE_BUTTON_B:
				finish();
				handled = true;
				break;

			case KeyEvent.KEYCODE_BUTTON_X:
				break;

			case KeyEvent.KEYCODE_BUTTON_Y:
				break;

			// Left, right and down first move focus to the continue button, then move the
			// highlight. Up moves only the highlight and leaves focus where it is.
			case KeyEvent.KEYCODE_DPAD_LEFT:
				focusContinueButton();
				handleDpadLeft();
				handled = true;
				break;

			// Up skips focusContinueButton, unlike the other three directions.
			case KeyEvent.KEYCODE_DPAD_UP:
				handleDpadUp();
				handled = true;
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				focusContinueButton();
				handleDpadRight();
				handled = true;
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				focusContinueButton();
				handleDpadDown();
				handled = true;
				break;

			// Returning the superclass result keeps keys such as BACK working as the platform
			// defines.
			default:
				// back and the other keys keep their default handling
				handled = super.onKeyDown(keyCode, event);
				break;

		}
		return handled;
	}

	/**
	 * Moves the highlight one row up by subtracting 6; the top row 1-6 and the unselected 0 stay
	 * put. Example: 14 minus 6 gives 8, the same column one row higher.
	 */
	private void handleDpadUp() {

		switch (selectedColor) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				// Nothing, already at top, do nothing
				break;

			default:
				// With selectedColor at 0 nothing is highlighted, so clearing is skipped.
				if (selectedColor > 0) {
					clearSelection(selectedColor);
				}
				// Cases 0-6 are excluded above, so the result is always at least 1.
				selectedColor -= 6;
				changeSelection(selectedColor);
				break;
		}

	}

	/**
	 * Moves the highlight one row down by adding 6; the bottom row 19-24 stays put. Example: 8
	 * plus 6 gives 14, and from 18 the result is 24, still in range.
	 */
	private void handleDpadDown() {

		switch (selectedColor) {
			case 0:
				// With nothing chosen, down lands on the first swatch instead of adding 6. No
				// clear is needed because nothing is lit.
				selectedColor = 1;
				changeSelection(selectedColor);
				break;

			case 19:
			case 20:
			case 21:
			case 22:
			case 23:
			case 24:
				// Nothing, already at bottom
				break;

			default:
				if (selectedColor > 0) {
					clearSelection(selectedColor);
				}
				// Only 1-18 reach here, so the result stays within 7-24.
				selectedColor += 6;
				changeSelection(selectedColor);
				break;
		}
	}

	/**
	 * Moves the highlight one place left within a row; the left column 1/7/13/19 stays put.
	 * Example: 8 becomes 7, and 7 does not move, so the highlight never wraps back to 6 on the row
	 * above.
	 */
	private void handleDpadLeft() {

		switch (selectedColor) {
			case 1:
			case 7:
			case 13:
			case 19:
				// Nothing, already at left edge - do nothing
				break;

			default:
				if (selectedColor > 0) {
					clearSelection(selectedColor);
				}
				// Example: 14 becomes 13, the first swatch of the third row.
				selectedColor -= 1;
				changeSelection(selectedColor);
				break;
		}
	}

	/**
	 * Moves the highlight one place right within a row; the right column 6/12/18/24 stays put.
	 * From 0 this gives 1, which onStart relies on for the first highlight.
	 */
	private void handleDpadRight() {

		switch (selectedColor) {
			case 6:
			case 12:
			case 18:
			case 24:
				// Nothing, already at right edge, do nothing
				break;

			default:
				if (selectedColor > 0) {
					clearSelection(selectedColor);
				}
				// Example: 11 becomes 12; a further right press then hits the edge case and stops.
				selectedColor += 1;
				changeSelection(selectedColor);
				break;
		}

	}

	/**
	 * Puts the icon on the one swatch whose number is given. It does not clear the others, so
	 * callers run clearSelection first.
	 */
	private void changeSelection(int selection) {
	/*
	 * Change selection to indicated color and change image
	 */
		int width = 100, height = 100;
		// A new bitmap is requested on every highlight change, using the app icon with 100 by 100
		// arguments. Touch selection uses the plain drawable instead.
		Bitmap icon2 = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.app_icon, width, height);
        // A number outside 1-24 matches no case, so no swatch gets the icon.
        switch (selection) {
            case 1:
                color1.setImageBitmap(icon2);
                break;

            case 2:
                color2.setImageBitmap(icon2);
                break;

            case 3:
                color3.setImageBitmap(icon2);
                break;

            case 4:
                color4.setImageBitmap(icon2);
                break;

            case 5:
                color5.setImageBitmap(icon2);
                break;

            case 6:
                color6.setImageBitmap(icon2);
                break;

            case 7:
                color7.setImageBitmap(icon2);
                break;

            case 8:
                color8.setImageBitmap(icon2);
                break;

            case 9:
                color9.setImageBitmap(icon2);
                break;

            case 10:
                color10.setImageBitmap(icon2);
                break;

            case 11:
                color11.setImageBitmap(icon2);
                break;

            case 12:
                color12.setImageBitmap(icon2);
                break;

            case 13:
                color13.setImageBitmap(icon2);
                break;

            case 14:
                color14.setImageBitmap(icon2);
                break;

            case 15:
                color15.setImageBitmap(icon2);
                break;

            case 16:
                color16.setImageBitmap(icon2);
                break;

            case 17:
                color17.setImageBitmap(icon2);
                break;

            case 18:
                color18.setImageBitmap(icon2);
                break;

            case 19:
                color19.setImageBitmap(icon2);
                break;

            case 20:
                color20.setImageBitmap(icon2);
                break;

            case 21:
                color21.setImageBitmap(icon2);
                break;

            case 22:
                color22.setImageBitmap(icon2);
                break;

            case 23:
                color23.setImageBitmap(icon2);
                break;

            case 24:
                color24.setImageBitmap(icon2);
                break;

        }
	}

	/**
	 * Looks up all 24 swatch views into the fields and gives each one a touch listener. It must
	 * run before onStart, because clearSelection and changeSelection use these fields.
	 */
	private void setupColorClickable() {
		Log("setupColorClickable");

        // create the logo to use later for easy reference
        final Drawable icon = getResources().getDrawable(R.drawable.app_icon);

        // get all of the image views and create onTouch listeners
        color1 = (ImageView) findViewById(R.id.player_setup_color_1);
        // The order of the ids fixes the numbering: view player_setup_color_n becomes swatch n,
        // which the d-pad edge cases depend on.
        color2 = (ImageView) findViewById(R.id.player_setup_color_2);
        color3 = (ImageView) findViewById(R.id.player_setup_color_3);
        color4 = (ImageView) findViewById(R.id.player_setup_color_4);
        color5 = (ImageView) findViewById(R.id.player_setup_color_5);
        color6 = (ImageView) findViewById(R.id.player_setup_color_6);
        color7 = (ImageView) findViewById(R.id.player_setup_color_7);
        color8 = (ImageView) findViewById(R.id.player_setup_color_8);
        color9 = (ImageView) findViewById(R.id.player_setup_color_9);
        color10 = (ImageView) findViewById(R.id.player_setup_color_10);
        color11 = (ImageView) findViewById(R.id.player_setup_color_11);
        color12 = (ImageView) findViewById(R.id.player_setup_color_12);
        color13 = (ImageView) findViewById(R.id.player_setup_color_13);
        color14 = (ImageView) findViewById(R.id.player_setup_color_14);
        color15 = (ImageView) findViewById(R.id.player_setup_color_15);
        color16 = (ImageView) findViewById(R.id.player_setup_color_16);
        color17 = (ImageView) findViewById(R.id.player_setup_color_17);
        color18 = (ImageView) findViewById(R.id.player_setup_color_18);
        color19 = (ImageView) findViewById(R.id.player_setup_color_19);
        color20 = (ImageView) findViewById(R.id.player_setup_color_20);
        color21 = (ImageView) findViewById(R.id.player_setup_color_21);
        color22 = (ImageView) findViewById(R.id.player_setup_color_22);
        color23 = (ImageView) findViewById(R.id.player_setup_color_23);
        color24 = (ImageView) findViewById(R.id.player_setup_color_24);


        // Each listener follows the same steps with its own number: clear any highlight, record
        // the number, then show the icon on that swatch. Because it only sets state, repeated
        // touch events on one swatch give the same result.
        color1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color1");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 1;
                color1.setImageDrawable(icon);
                // Returning false reports the touch as not consumed, leaving it open to the view's
                // own handling.
                return false;
            }
        });

        // Same steps as swatch 1, with number 2.
        color2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color2");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 2;
                color2.setImageDrawable(icon);
                return false;
            }
        });

        color3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color3");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 3;
                color3.setImageDrawable(icon);
                return false;
            }
        });

        color4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color4");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 4;
                color4.setImageDrawable(icon);
                return false;
            }
        });

        color5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color5");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 5;
                color5.setImageDrawable(icon);
                return false;
            }
        });

        color6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color6");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 6;
                color6.setImageDrawable(icon);
                return false;
            }
        });

        color7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color7");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 7;
                color7.setImageDrawable(icon);
                return false;
            }
        });

        color8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color8");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 8;
                color8.setImageDrawable(icon);
                return false;
            }
        });

        color9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color9");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 9;
                color9.setImageDrawable(icon);
                return false;
            }
        });

        color10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color10");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 10;
                color10.setImageDrawable(icon);
                return false;
            }
        });

        color11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color11");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 11;
                color11.setImageDrawable(icon);
                return false;
            }
        });

        color12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color12");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 12;
                color12.setImageDrawable(icon);
                return false;
            }
        });

        color13.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color13");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 13;
                color13.setImageDrawable(icon);
                return false;
            }
        });

        color14.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color14");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 14;
                color14.setImageDrawable(icon);
                return false;
            }
        });

        color15.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color15");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 15;
                color15.setImageDrawable(icon);
                return false;
            }
        });

        color16.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color16");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 16;
                color16.setImageDrawable(icon);
                return false;
            }
        });

        color17.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color17");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 17;
                color17.setImageDrawable(icon);
                return false;
            }
        });

        color18.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color18");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 18;
                color18.setImageDrawable(icon);
                return false;
            }
        });

        color19.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color19");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 19;
                color19.setImageDrawable(icon);
                return false;
            }
        });

        color20.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color20");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 20;
                color20.setImageDrawable(icon);
                return false;
            }
        });

        color21.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color21");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 21;
                color21.setImageDrawable(icon);
                return false;
            }
        });

        color22.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color22");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 22;
                color22.setImageDrawable(icon);
                return false;
            }
        });

        color23.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color23");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 23;
                color23.setImageDrawable(icon);
                return false;
            }
        });

        // The last swatch follows the same steps, with number 24.
        color24.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color24");
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 24;
                color24.setImageDrawable(icon);
                return false;
            }
        });


	}

	/**
	 * Removes the image from all 24 swatches. The argument is not read, so the result is the same
	 * whatever number is passed.
	 */
	private void clearSelection(int selectedColor) {

        color1.setImageDrawable(null);
        color2.setImageDrawable(null);
        color3.setImageDrawable(null);
        color4.setImageDrawable(null);
        color5.setImageDrawable(null);
        color6.setImageDrawable(null);
        color7.setImageDrawable(null);
        color8.setImageDrawable(null);
        color9.setImageDrawable(null);
        color10.setImageDrawable(null);
        color11.setImageDrawable(null);
        color12.setImageDrawable(null);
        color13.setImageDrawable(null);
        color14.setImageDrawable(null);
        color15.setImageDrawable(null);
        color16.setImageDrawable(null);
        color17.setImageDrawable(null);
        color18.setImageDrawable(null);
        color19.setImageDrawable(null);
        color20.setImageDrawable(null);
        color21.setImageDrawable(null);
        color22.setImageDrawable(null);
        color23.setImageDrawable(null);
        color24.setImageDrawable(null);

	}

	/**
	 * Moves keyboard and controller focus onto the continue button, taking it off any other view
	 * such as the name field.
	 */
	private void focusContinueButton() {
	/**
	 * force the continue button to get focus.
	 */

	// place focus on the continue button for any other action
    LinearLayout nameButton = (LinearLayout) findViewById(R.id.nav_ouya_o_button);
    // The layout view may not be focusable by default, and requestFocus has no effect on a view
    // that is not focusable.
    nameButton.setFocusable(true);
    nameButton.requestFocus();

}


	/**
	 * Copies the name field into the name field; an empty entry gives an empty string, not null.
	 */
	private void getInputData() {
		// get the input data to pass along to next activity

        // get the player 1 name
        EditText nameEditText = (EditText) findViewById(R.id.player_setup_name_edittext);
        name = nameEditText.getText().toString();

	}

    /**
     * Builds the next step from the data gathered here. It needs setupBundle to be non-null,
     * because getInt and putString are called on it directly.
     */
    private void continueGameSetup() {

		// The order matters: the name must be read before it is written into the bundle below.
		Log("continueGameSetup");


		// get the input data
		getInputData();

		// by default, will go to GamePlay.class
		// If more than 1 player is connected, then will continue in setup.
		// Check the setupBundle value for the number of connected players (NUM_CON_PLAYERS)

		// determine which activity to go to next
		Intent i;

		// Bundle.getInt returns 0 for a missing key, so a bundle without a player count goes
		// straight to GamePlay. Example: a count of 2 opens MPlay2Register; a count of 1 opens
		// GamePlay.
		if (setupBundle.getInt("com.telmevio.quizzle.NUM_CON_PLAYERS") > 1) {
			i = new Intent(this, MPlay2Register.class);
		}
		else {
			// go directly to the game
			i = new Intent(this, GamePlay.class);
		}

		// place the data in the setupBundle extras
		setupBundle.putString("com.telmevio.quizzle.PLAYER_1_NAME", name);
		// If nothing had been picked this would be 0, but onStart always sets a swatch from 1 to
		// 24 before input can arrive.
		setupBundle.putInt("com.telmevio.quizzle.PLAYER_1_COLOR", selectedColor);

		// place all of it into the intent
		i.putExtras(setupBundle);

		// start next activity
		startActivity(i);

	}

	/**
	 * Short form used everywhere in this class for routine tracing.
	 */
	private void Log(String textToLog) {
		// The one-argument form always logs at DEBUG.
		Log(Debug.DEBUG, textToLog);
	}

	/**
	 * Passes this activity, the level and LOG_TAG to Debug.Log, so every message from this screen
	 * carries the same prefix.
	 */
	private void Log(int level, String textToLog) {
		Debug.Log(this, level, LOG_TAG, textToLog);
	}




} // end of Activity
