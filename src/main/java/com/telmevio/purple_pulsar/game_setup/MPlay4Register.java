/*
 * Lets a fourth player type a name and pick one of 24 colour cells, then hands every setup value
 * on to GamePlay. onCreate reads the colours of players 1 to 3 from the incoming extras, binds the
 * 24 cells and disables the ones already taken, and onStart puts the highlight on a free cell.
 * Touch listeners, the four D-pad handlers and onStart all share the single selectedColor field
 * and use clearSelection and changeSelection to redraw the highlight. The D-pad handlers skip past
 * cells that hold the other players' colours. Continuing adds the name and selectedColor to the
 * same bundle and starts GamePlay, while back or B only finishes this screen.
 */
package com.telmevio.purple_pulsar.game_setup;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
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

public class MPlay4Register extends Activity {

    /**
     * Prefix passed with every message to Debug.Log by the two Log helpers at the end of the
     * class.
     */
    private static final String LOG_TAG = "GameSetupPlayer4Register: ";

    /**
     * Filled from the name field by getInputData just before the bundle is sent, and read only by
     * continueGameSetup.
     */
    private String name = "";
    /**
     * Number of the highlighted cell, 1 to 24, with 0 meaning none yet. The navigation treats the
     * cells as four rows of six, numbered left to right, so up and down move by 6 and left and
     * right by 1. Its value at the moment of continuing is what is sent as player 4's colour.
     */
    private int selectedColor = 0;

    /**
     * Bound by setupColorClickable. The digit in each field name matches the cell number used by
     * selectedColor and by the switches in changeSelection and disableColors.
     */
    private ImageView color1,color2,color3,color4,color5,color6,color7,color8,color9,
            color10,color11,color12,color13,color14,color15,color16,color17,color18,
            color19,color20,color21,color22,color23,color24;

    /**
     * Cell numbers already taken by earlier players, read once in onCreate. The D-pad handlers
     * compare neighbouring cells against these to skip them, and disableColors turns the matching
     * cells off.
     */
    private int player1SelectedColor, player2SelectedColor, player3SelectedColor;

    // the bundle that holds all of the user inputted stuff
    private Bundle setupBundle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log("onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        setContentView(R.layout.game_setup_player_setup);
        TextView headerTextView = (TextView) findViewById(R.id.player_setup_title_textview);
        headerTextView.setText("Player 4 Setup");

        // get intent and data
        Intent mainMenuIntent = getIntent();
        // The extras bundle from the starting intent is kept and later extended, so everything the
        // earlier screens put in it travels on to GamePlay.
        setupBundle = mainMenuIntent.getExtras();

        // Bundle.getInt gives 0 for a missing key. 0 names no cell, so disableColors leaves every
        // cell enabled for that player.
        player1SelectedColor = setupBundle.getInt("com.telmevio.quizzle.PLAYER_1_COLOR");
        player2SelectedColor = setupBundle.getInt("com.telmevio.quizzle.PLAYER_2_COLOR");
        player3SelectedColor = setupBundle.getInt("com.telmevio.quizzle.PLAYER_3_COLOR");

        // Binding must come first, because disableColors, and later clearSelection and
        // changeSelection, dereference the colour fields that setupColorClickable fills.
        setupColorClickable();
        disableColors(player1SelectedColor);
        disableColors(player2SelectedColor);
        disableColors(player3SelectedColor);

        //Define button clicks for ouya
        LinearLayout backButton = (LinearLayout) findViewById(R.id.nav_ouya_a_button);
        // Tapping this view ends the screen with finish(), and the bundle gains no player 4
        // entries.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log("backButton");
                finish();
            }
        });
        LinearLayout continueButton = (LinearLayout) findViewById(R.id.nav_ouya_o_button);
        // Tapping this view does the same as the A button in onKeyDown.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log("continueButton");
                continueGameSetup();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        Log("onStart");
        // Paired with activityStop in onStop, so the analytics library sees the span when this
        // screen is visible.
        EasyTracker.getInstance().activityStart(this);

        // reset the highlight and move it to the first free color
        clearSelection(selectedColor);
        // selectedColor keeps its value across stop and start. On the first start this lands on
        // cell 1, or past any taken cells right after it. On a later start the earlier choice is
        // shown again.
        if (selectedColor == 0) {
            // Worked example: with player 1 on cell 1, player 2 on cell 2 and player 3 on cell 5,
            // handleDpadRight steps 0 to 1 to 2, finds 3 free and highlights cell 3.
            handleDpadRight();
        } else {
            changeSelection(selectedColor);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        Log("onStop");
        // Ends the analytics span that onStart began.
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log("onDestroy");
    }

    /**
     * D-pad keys return false, so the system still runs its own key handling after the highlight
     * moves. Only A and B are reported as consumed; back and other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Each D-pad key first pulls focus onto the continue button and then moves the
                // highlight. The highlight is an image drawn on a cell and is separate from view
                // focus.
                focusContinueButton();
                handleDpadLeft();
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                focusContinueButton();
                handleDpadRight();
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                focusContinueButton();
                handleDpadUp();
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                focusContinueButton();
                handleDpadDown();
                break;
            case KeyEvent.KEYCODE_BUTTON_A:
                // A continues exactly like a click on the continue view, and B finishes exactly
                // like the other on-screen view.
                continueGameSetup();
                handled = true;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                finish();
                handled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_X:
            case KeyEvent.KEYCODE_BUTTON_Y:
            default:
                // X, Y and every other key, back included, go to the Activity default, whose
                // return value is passed on.
                handled = super.onKeyDown(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Moves the highlight one row up, jumping over cells taken by other players, and leaves it
     * where it is if the move would leave the top row.
     */
    private void handleDpadUp() {

        // Kept so that a blocked move can put selectedColor back, with nothing redrawn.
        int previousColor = selectedColor;

        // The nested checks walk upward over taken cells in the order player 1, player 2, player
        // 3, re-checking the earlier players after each jump. selectedColor then holds the last
        // taken cell, one row below the target. Example: from 20, with player 1 on 14 and player 2
        // on 8, it becomes 14 and then 8.
        if(selectedColor-6 == player1SelectedColor) {
            selectedColor = selectedColor - 6;
        }
        if(selectedColor-6 == player2SelectedColor) {
            selectedColor = selectedColor - 6;
            if(selectedColor-6 == player1SelectedColor) {
                selectedColor = selectedColor - 6;
            }
        }
        if(selectedColor-6 == player3SelectedColor) {
            selectedColor = selectedColor - 6;
            if(selectedColor-6 == player1SelectedColor) {
                selectedColor = selectedColor - 6;
            }
            if(selectedColor-6 == player2SelectedColor) {
                selectedColor = selectedColor - 6;
                if(selectedColor-6 == player1SelectedColor) {
                    selectedColor = selectedColor - 6;
                }
            }
        }

        // The cases test the cell reached after skipping. Cells 1 to 6, and 0 for nothing
        // highlighted, have no row above, so the highlight stays on previousColor.
        switch(selectedColor) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                selectedColor = previousColor;
                break;
            default:
                // clearSelection blanks all 24 cells whatever it is passed. This guard only skips
                // that work when nothing was highlighted.
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                // Continuing the example from 20, cell 8 minus 6 gives cell 2, which is
                // highlighted.
                selectedColor = selectedColor - 6;
                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one row down, jumping over taken cells, and leaves it in place if the
     * move would pass the bottom row.
     */
    private void handleDpadDown() {

        // Kept so that a blocked move can restore selectedColor without a redraw.
        int previousColor = selectedColor;

        // Same skip order as handleDpadUp, walking downward. Example: from 3, with player 1 on 5
        // and player 2 on 9, only the player 2 check matches, so selectedColor becomes 9.
        if(selectedColor+6 == player1SelectedColor) {
            selectedColor = selectedColor + 6;
        }
        if(selectedColor+6 == player2SelectedColor) {
            selectedColor = selectedColor + 6;
            if(selectedColor+6 == player1SelectedColor) {
                selectedColor = selectedColor + 6;
            }
        }
        if(selectedColor+6 == player3SelectedColor) {
            selectedColor = selectedColor + 6;
            if(selectedColor+6 == player1SelectedColor) {
                selectedColor = selectedColor + 6;
            }
            if(selectedColor+6 == player2SelectedColor) {
                selectedColor = selectedColor + 6;
                if(selectedColor+6 == player1SelectedColor) {
                    selectedColor = selectedColor + 6;
                }
            }
        }

        switch(selectedColor) {
            case 0:
                // Nothing highlighted and no skip taken: down goes straight to cell 1.
                selectedColor = 1;
                changeSelection(selectedColor);
                break;
            // The bottom row, whether started from or reached by skipping, has no row below, so
            // selectedColor returns to previousColor.
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                selectedColor = previousColor;
                break;
            default:
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                // In the example above, 9 plus 6 makes cell 15 the new highlight, so the move went
                // from 3 to 15.
                selectedColor = selectedColor + 6;
                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one cell left, jumping over taken cells, and stops at the left column.
     */
    private void handleDpadLeft() {

        // Restored by both edge checks below when the move is refused.
        int previousColor = selectedColor;

        // Skips leftward over taken cells in the same order as the other handlers. Example: from
        // 10 with player 1 on 9, selectedColor becomes 9. Neither edge check matches, so the
        // default case highlights 8.
        if(selectedColor-1 == player1SelectedColor) {
            selectedColor = selectedColor - 1;
        }
        if(selectedColor-1 == player2SelectedColor) {
            selectedColor = selectedColor - 1;
            if(selectedColor-1 == player1SelectedColor) {
                selectedColor = selectedColor - 1;
            }
        }
        if(selectedColor-1 == player3SelectedColor) {
            selectedColor = selectedColor - 1;
            if(selectedColor-1 == player1SelectedColor) {
                selectedColor = selectedColor - 1;
            }
            if(selectedColor-1 == player2SelectedColor) {
                selectedColor = selectedColor - 1;
                if(selectedColor-1 == player1SelectedColor) {
                    selectedColor = selectedColor - 1;
                }
            }
        }

        // Left-edge cells 1, 7, 13 and 19 do not move, whether the highlight starts on one or a
        // skip ends on one, so the highlight never wraps to the row above.
        if(previousColor%6 == 1) {
            selectedColor = previousColor;
        }
        switch(selectedColor) {
            case 1:
            case 7:
            case 13:
            case 19:
                selectedColor = previousColor;
                break;
            default:
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                // One step left of the last skipped cell, or of the start cell if nothing was
                // skipped.
                selectedColor = selectedColor - 1;
                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one cell right, jumping over taken cells, and stops at the right column.
     * onStart also calls it with selectedColor 0 to find the first free cell.
     */
    private void handleDpadRight() {

        int previousColor = selectedColor;

        // Example of the skip order: from 2, with player 3 on 3 and player 1 on 4, the player 1
        // check fails and the player 2 check fails. The player 3 check moves to 3, and its nested
        // player 1 check moves to 4. The default case then highlights 5.
        if(selectedColor+1 == player1SelectedColor) {
            selectedColor = selectedColor + 1;
        }
        if(selectedColor+1 == player2SelectedColor) {
            selectedColor = selectedColor + 1;
            if(selectedColor+1 == player1SelectedColor) {
                selectedColor = selectedColor + 1;
            }
        }
        if(selectedColor+1 == player3SelectedColor) {
            selectedColor = selectedColor + 1;
            if(selectedColor+1 == player1SelectedColor) {
                selectedColor = selectedColor + 1;
            }
            if(selectedColor+1 == player2SelectedColor) {
                selectedColor = selectedColor + 1;
                if(selectedColor+1 == player1SelectedColor) {
                    selectedColor = selectedColor + 1;
                }
            }
        }

        // Right-edge cells 6, 12, 18 and 24 do not move, whether the highlight starts on one or a
        // skip ends on one, so the highlight never wraps to the next row.
        if(previousColor%6 == 0 && previousColor > 0) {
            // The previousColor > 0 part keeps 0 (nothing highlighted) out of the right-edge test,
            // because 0 % 6 is also 0.
            selectedColor = previousColor;
        }
        switch(selectedColor) {
            case 6:
            case 12:
            case 18:
            case 24:
                selectedColor = previousColor;
                break;
            default:
                if (selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                // The step from the last skipped cell lands on the first free cell to its right.
                selectedColor = selectedColor + 1;
                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Draws the highlight image on the cell numbered selection. Callers clear the cells first,
     * because this method blanks nothing itself.
     */
    private void changeSelection(int selection) {

        int height = 100;
        int width = 100;
        // The app icon is decoded again, sampled to about 100 by 100 pixels, on every call. This
        // happens even when selection matches no cell.
        Bitmap bitmap = GF.decodeSampledBitmapFromResource(getResources(), R.drawable.app_icon, width, height);

        // Values outside 1 to 24 fall to the default case and draw nothing.
        switch(selection) {
            case 1:
                color1.setImageBitmap(bitmap);
                break;
            case 2:
                color2.setImageBitmap(bitmap);
                break;
            case 3:
                color3.setImageBitmap(bitmap);
                break;
            case 4:
                color4.setImageBitmap(bitmap);
                break;
            case 5:
                color5.setImageBitmap(bitmap);
                break;
            case 6:
                color6.setImageBitmap(bitmap);
                break;
            case 7:
                color7.setImageBitmap(bitmap);
                break;
            case 8:
                color8.setImageBitmap(bitmap);
                break;
            case 9:
                color9.setImageBitmap(bitmap);
                break;
            case 10:
                color10.setImageBitmap(bitmap);
                break;
            case 11:
                color11.setImageBitmap(bitmap);
                break;
            case 12:
                color12.setImageBitmap(bitmap);
                break;
            case 13:
                color13.setImageBitmap(bitmap);
                break;
            case 14:
                color14.setImageBitmap(bitmap);
                break;
            case 15:
                color15.setImageBitmap(bitmap);
                break;
            case 16:
                color16.setImageBitmap(bitmap);
                break;
            case 17:
                color17.setImageBitmap(bitmap);
                break;
            case 18:
                color18.setImageBitmap(bitmap);
                break;
            case 19:
                color19.setImageBitmap(bitmap);
                break;
            case 20:
                color20.setImageBitmap(bitmap);
                break;
            case 21:
                color21.setImageBitmap(bitmap);
                break;
            case 22:
                color22.setImageBitmap(bitmap);
                break;
            case 23:
                color23.setImageBitmap(bitmap);
                break;
            case 24:
                color24.setImageBitmap(bitmap);
                break;
            default:
                break;
        }
    }

    /**
     * Binds the 24 cell views and gives each a touch listener that moves the highlight straight to
     * that cell, without the skip rules the D-pad uses.
     */
    private void setupColorClickable() {
        Log("setupColorClickable");

        // A single Drawable is loaded once and shared by all 24 listeners. Touch selection shows
        // this Drawable, while D-pad selection shows the bitmap decoded in changeSelection.
        Drawable icon =   getResources().getDrawable(R.drawable.app_icon);
        // Each id must exist in game_setup_player_setup, or the later calls on the field fail with
        // a null reference.
        color1 = (ImageView) findViewById(R.id.player_setup_color_1);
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

        // Android only passes touch events to an enabled view's OnTouchListener, so cells turned
        // off by disableColors cannot be picked by touch. Every event of a gesture, not just the
        // first, runs this body again.
        color1.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color1");

                // Blanks every cell, so at most one highlight shows after the drawable is set
                // below.
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 1;
                color1.setImageDrawable(icon);
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        color2.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color2");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 2;
                color2.setImageDrawable(icon);
                return false;
            }
        });

        color3.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color3");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 3;
                color3.setImageDrawable(icon);
                return false;
            }
        });

        color4.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color4");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 4;
                color4.setImageDrawable(icon);
                return false;
            }
        });

        color5.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color5");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 5;
                color5.setImageDrawable(icon);
                return false;
            }
        });

        color6.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color6");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 6;
                color6.setImageDrawable(icon);
                return false;
            }
        });

        color7.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color7");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 7;
                color7.setImageDrawable(icon);
                return false;
            }
        });

        color8.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color8");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 8;
                color8.setImageDrawable(icon);
                return false;
            }
        });

        color9.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color9");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 9;
                color9.setImageDrawable(icon);
                return false;
            }
        });

        color10.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color10");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 10;
                color10.setImageDrawable(icon);
                return false;
            }
        });

        color11.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color11");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 11;
                color11.setImageDrawable(icon);
                return false;
            }
        });

        color12.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color12");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 12;
                color12.setImageDrawable(icon);
                return false;
            }
        });

        color13.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color13");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 13;
                color13.setImageDrawable(icon);
                return false;
            }
        });

        color14.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color14");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 14;
                color14.setImageDrawable(icon);
                return false;
            }
        });

        color15.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color15");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 15;
                color15.setImageDrawable(icon);
                return false;
            }
        });

        color16.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color16");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 16;
                color16.setImageDrawable(icon);
                return false;
            }
        });

        color17.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color17");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 17;
                color17.setImageDrawable(icon);
                return false;
            }
        });

        color18.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color18");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 18;
                color18.setImageDrawable(icon);
                return false;
            }
        });

        color19.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color19");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 19;
                color19.setImageDrawable(icon);
                return false;
            }
        });

        color20.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color20");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 20;
                color20.setImageDrawable(icon);
                return false;
            }
        });

        color21.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color21");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 21;
                color21.setImageDrawable(icon);
                return false;
            }
        });

        color22.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color22");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 22;
                color22.setImageDrawable(icon);
                return false;
            }
        });

        color23.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color23");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 23;
                color23.setImageDrawable(icon);
                return false;
            }
        });

        // Same pattern as the other cells: blank all cells, record 24, draw the icon.
        color24.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                Log("onTouch color24");

                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor = 24;
                color24.setImageDrawable(icon);
                return false;
            }
        });

    }

    /**
     * colorToClear is never read. Every cell's image is set to null, which removes any highlight
     * however it was drawn.
     */
    private void clearSelection(int colorToClear) {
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
     * Turns off the cell whose number matches playerColor and sets its background to transparent.
     * 0 and numbers outside 1 to 24 change nothing.
     */
    private void disableColors(int playerColor) {
        switch(playerColor) {
            case 1:
                color1.setEnabled(false);
                // Setting setEnabled(false) is what stops the touch listener from firing on this
                // cell, and the transparent background changes its look. The D-pad handlers rely
                // on the player colour fields instead.
                color1.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 2:
                color2.setEnabled(false);
                color2.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 3:
                color3.setEnabled(false);
                color3.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 4:
                color4.setEnabled(false);
                color4.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 5:
                color5.setEnabled(false);
                color5.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 6:
                color6.setEnabled(false);
                color6.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 7:
                color7.setEnabled(false);
                color7.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 8:
                color8.setEnabled(false);
                color8.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 9:
                color9.setEnabled(false);
                color9.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 10:
                color10.setEnabled(false);
                color10.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 11:
                color11.setEnabled(false);
                color11.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 12:
                color12.setEnabled(false);
                color12.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 13:
                color13.setEnabled(false);
                color13.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 14:
                color14.setEnabled(false);
                color14.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 15:
                color15.setEnabled(false);
                color15.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 16:
                color16.setEnabled(false);
                color16.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 17:
                color17.setEnabled(false);
                color17.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 18:
                color18.setEnabled(false);
                color18.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 19:
                color19.setEnabled(false);
                color19.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 20:
                color20.setEnabled(false);
                color20.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 21:
                color21.setEnabled(false);
                color21.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 22:
                color22.setEnabled(false);
                color22.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 23:
                color23.setEnabled(false);
                color23.setBackgroundColor(Color.TRANSPARENT);
                break;
            case 24:
                color24.setEnabled(false);
                color24.setBackgroundColor(Color.TRANSPARENT);
                break;
            default:
                break;
        }
    }

    //-------------------Get input data--------------------------------------------------------
    // set the continue button as focusable when we start editing so we dont walk on edittext
    private void focusContinueButton() {
        LinearLayout continueButton = (LinearLayout) findViewById(R.id.nav_ouya_o_button);
        // requestFocus only succeeds on a focusable view, so the flag is set first.
        continueButton.setFocusable(true);
        // Focus is requested again on every D-pad press, which keeps it off the name field while
        // the highlight moves.
        continueButton.requestFocus();
    }

    /**
     * Copies whatever text the name field holds at this moment into name.
     */
    private void getInputData() {
        EditText nameEditText = (EditText) findViewById(R.id.player_setup_name_edittext);
        name = nameEditText.getText().toString();
    }

    /**
     * Builds the hand-off to GamePlay. It does not finish this activity, and each call adds the
     * player 4 entries again.
     */
    private void continueGameSetup() {
        Log("continueGameSetup");
        // The name must be read before the bundle is filled, or the value from the previous
        // continue, or the initial empty one, would be sent.
        getInputData();

        // package user input to bundle and send it over to the game
        Intent i = new Intent(this, GamePlay.class);
        // Keys follow the same PLAYER_n_ pattern that onCreate reads for players 1 to 3. putString
        // and putInt overwrite any earlier value under the same key.
        setupBundle.putString("com.telmevio.quizzle.PLAYER_4_NAME", name);
        setupBundle.putInt("com.telmevio.quizzle.PLAYER_4_COLOR", selectedColor);
        // The kept extras bundle, now holding every player's entries, is attached as the new
        // intent's extras.
        i.putExtras(setupBundle);
        // GamePlay is started on top of this screen, which stays in the back stack.
        startActivity(i);
    }


    /**
     * Shorthand that logs at the Debug.DEBUG level.
     */
    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }

    /**
     * Passes this activity, the level, LOG_TAG and the message on to Debug.Log.
     */
    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }
}
