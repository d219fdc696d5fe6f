/*
 * Runs the third player's setup screen, where the player picks one of 24 color swatches and types
 * a name, then passes the choice on to the fourth player's setup or straight to the game. The
 * swatches form a grid of four rows of six, numbered 1 to 24 row by row, and selectedColor holds
 * the current number, with 0 meaning nothing is chosen yet. The colors of players 1 and 2 arrive
 * in the launching intent's extras. Their swatches are disabled, and the D-pad handlers jump over
 * them. Touch, the D-pad and the on-screen and controller buttons all work on that one field, and
 * continueGameSetup adds this player's name and color to the received bundle before starting the
 * next activity.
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

/**
 * Each swatch view has its own field, and the switch statements below map a swatch number to that
 * field. A new swatch therefore needs a field, a lookup in setupColorClickable, a touch listener,
 * and a case in changeSelection, clearSelection and disableColors.
 */
public class MPlay3Register extends Activity {
    /**
     * Prefix passed to Debug.Log for every message from this screen.
     */
    private static final String LOG_TAG= "GameSetupPlayer3Register: ";
    /**
     * Player name, read from the text field only when continuing. It may be an empty string if
     * nothing was typed.
     */
    private String name= "";
    /**
     * Swatch number of the current choice. It is 0 until onStart makes the first move, then 1 to
     * 24 in row order: 1 to 6 is the top row, 19 to 24 the bottom row, and 1, 7, 13 and 19 the
     * left column. This value is saved as player 3's color.
     */
    private int selectedColor= 0;
    /**
     * Swatch numbers already taken by players 1 and 2. A missing extra reads as 0, which matches
     * no swatch, so disableColors leaves every swatch enabled.
     */
    private int player1SelectedColor, player2SelectedColor;
    /**
     * Extras received from the previous screen. The same bundle is extended with player 3's
     * entries and forwarded, so the earlier players' settings travel on with it.
     */
    private Bundle setupBundle;

    /**
     * One view per swatch; the number in each field name is the swatch number that selectedColor,
     * the switches and the layout ids use.
     */
    private ImageView color1;
    private ImageView color2;
    private ImageView color3;
    private ImageView color4;
    private ImageView color5;
    private ImageView color6;
    private ImageView color7;
    private ImageView color8;
    private ImageView color9;
    private ImageView color10;
    private ImageView color11;
    private ImageView color12;
    private ImageView color13;
    private ImageView color14;
    private ImageView color15;
    private ImageView color16;
    private ImageView color17;
    private ImageView color18;
    private ImageView color19;
    private ImageView color20;
    private ImageView color21;
    private ImageView color22;
    private ImageView color23;
    private ImageView color24;

    /**
     * Builds the screen once: it looks up the swatches, disables those of players 1 and 2, and
     * wires the two on-screen buttons. The first highlight is left to onStart, which runs after
     * this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log("onCreate");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // The title text is set in code right after inflating, to name this player.
        setContentView(R.layout.game_setup_player_setup);

        TextView title= (TextView) findViewById(R.id.player_setup_title_textview);
        title.setText("Player 3 Setup");

        //Get the extras from the last activity creation
        setupBundle= getIntent().getExtras();

        // The launching intent must carry extras, since getExtras returns null when it has none. A
        // missing color key reads as 0.
        player1SelectedColor= setupBundle.getInt("com.telmevio.quizzle.PLAYER_1_COLOR");
        player2SelectedColor= setupBundle.getInt("com.telmevio.quizzle.PLAYER_2_COLOR");

        // setupColorClickable fills the swatch fields, so it has to run before disableColors and
        // before onStart, which both use them.
        setupColorClickable();
        disableColors(player1SelectedColor);
        disableColors(player2SelectedColor);

        // The on-screen A button closes this screen, the same as the controller's B key in
        // onKeyDown.
        findViewById(R.id.nav_ouya_a_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log("backButton");
                finish();
            }
        });

        // The on-screen O button continues, the same as the controller's A key in onKeyDown.
        findViewById(R.id.nav_ouya_o_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log("continueButton");
                continueGameSetup();
            }
        });
    }

    /**
     * Runs on every return to the foreground, including when coming back from the screen that
     * continueGameSetup started, since this one is not finished there.
     */
    @Override
    public void onStart() {
        super.onStart();

        Log("onStart");
        //Get an Analytics tracker to report app starts & uncaught exceptions etc.
        EasyTracker.getInstance().activityStart(this);

        // On the first start selectedColor is 0, so the move right below highlights swatch 1, or
        // the next free one if 1 (and 2) are taken. On a later start, such as returning from the
        // next screen, selectedColor keeps its value and the old choice is shown again.
        clearSelection(selectedColor);
        // clearSelection has just wiped all highlights. The else branch redraws the kept choice,
        // so only that swatch shows the icon.
        if(selectedColor == 0)
            handleDpadRight();//Just to get the first explicit choice automatically without confusion
        else
            changeSelection(selectedColor);
    }

    @Override
    public void onStop() {
        super.onStop();

        Log("onStop");
        // Stop the analytics tracking
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Log("onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the A and B buttons report the key as handled. D-pad keys return false, so the
        // system still gets them for its own focus handling; back and other keys get the default.
        boolean handled= false;

        switch(keyCode) {
            // B closes this screen without saving anything to the bundle.
            case KeyEvent.KEYCODE_BUTTON_B:
                finish();
                handled= true;
                break;

            // A continues, as the on-screen O button does.
            case KeyEvent.KEYCODE_BUTTON_A:
                continueGameSetup();
                handled= true;
                break;

            // Up, down and left first move focus to the continue button, taking it from the name
            // field, then move the highlight.
            case KeyEvent.KEYCODE_DPAD_UP:
                focusContinueButton();
                handleDpadUp();
                break;

            case KeyEvent.KEYCODE_DPAD_DOWN:
                focusContinueButton();
                handleDpadDown();
                break;

            case KeyEvent.KEYCODE_DPAD_LEFT:
                focusContinueButton();
                handleDpadLeft();
                break;

            // Right does not call focusContinueButton, so focus stays where it is while the
            // highlight moves.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                handleDpadRight();
                break;

            default:
                handled= super.onKeyDown(keyCode, event);
                break;
        }


        return handled;
    }


    /**
     * Moves the highlight one row up (6 lower), jumping over swatches of players 1 and 2 that lie
     * straight above. If the jump reaches the top row, or the start is 0, the choice is kept.
     * Example with player 1 on 8: from 14, the check 14-6 == 8 makes selectedColor 8, and the
     * default case clears and lands on 2. If player 2 also has 2, selectedColor reaches 2, a
     * top-row case, and the choice stays 14.
     */
    private void handleDpadUp() {
        int previousColor= selectedColor;

        //Skip color selections that are already taken
        if(selectedColor-6 == player1SelectedColor)
            selectedColor-= 6;
        // Player 2 is checked after player 1, then player 1 once more, so two stacked taken
        // swatches are both skipped in either order. With player 2 on 14 and player 1 on 8, from
        // 20 the checks go 20 to 14 to 8, and the move lands on 2.
        if(selectedColor-6 == player2SelectedColor) {
            selectedColor-= 6;

            if(selectedColor-6 == player1SelectedColor)
                selectedColor-= 6;
        }

        // selectedColor now holds the swatch the step starts from. Only the default case takes the
        // real step; the other cases restore previousColor.
        switch(selectedColor) {
            case 0://No selection, don't do anything
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                //Top row, can't go any further up; keep the current selection
                selectedColor= previousColor;
                break;

            default: //Go up one row
                //Clear the current highlight if there is one
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor-= 6;

                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one row down (6 higher), with the same jump over taken swatches as
     * handleDpadUp. Example: with player 1 on 9, from 3 the check 3+6 == 9 makes it 9, and the
     * default case moves to 15. From 15 with player 1 on 21, selectedColor becomes 21, a
     * bottom-row case, so it stays 15.
     */
    private void handleDpadDown() {
        int previousColor= selectedColor;

        //Skip color selections that are already taken
        if(selectedColor+6 == player1SelectedColor)
            selectedColor+= 6;
        if(selectedColor+6 == player2SelectedColor) {
            selectedColor+= 6;

            if(selectedColor+6 == player1SelectedColor)
                selectedColor+= 6;
        }

        switch(selectedColor) {
            // When the skip checks leave 0 in place, down picks swatch 1 as the first choice.
            case 0://This indicates no selection, so lets force selection to the first selectable
                selectedColor= 1;
                changeSelection(selectedColor);
                break;

            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
                //Bottom row, can't go any further down; keep the current selection
                selectedColor= previousColor;
                break;

            default: //Go down one row
                //Clear the current highlight if there is one
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor+= 6;

                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one swatch left, jumping over taken swatches but never into the row
     * above. Example: with player 1 on 4, from 5 the check 5-1 == 4 makes it 4, and the default
     * case moves to 3. From 2 with player 1 on 1, it becomes 1, a left-column case, and stays 2.
     */
    private void handleDpadLeft() {
        int previousColor= selectedColor;

        //Skip color selections that are already taken
        if(selectedColor-1 == player1SelectedColor)
            selectedColor-= 1;
        if(selectedColor-1 == player2SelectedColor) {
            selectedColor-= 1;

            if(selectedColor-1 == player1SelectedColor)
                selectedColor-= 1;
        }

        // A left-column swatch stays put, even when the previous row ends with taken swatches
        if(previousColor%6 == 1)
            selectedColor= previousColor;

        // A left-column case here means the skip reached the row start, so the old choice is kept.
        // The %6 guard above covers a start in the left column. Without it, a start at 7 with
        // player 1 on 6 would skip to 6 and then step to 5, a swatch in the row above.
        switch(selectedColor) {
            case 1:
            case 7:
            case 13:
            case 19:
                //Leftmost column, can't go any further left; keep the current selection
                selectedColor= previousColor;
                break;

            default://Go left one
                //Clear the current highlight if there is one
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor-= 1;

                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Moves the highlight one swatch right, jumping over taken swatches but never into the next
     * row. onStart also calls it from 0 to make the first choice. Example from 0, with player 1 on
     * 1 and player 2 on 2: the checks give 1, then 2, and the default case lands on 3.
     */
    private void handleDpadRight() {
        int previousColor= selectedColor;

        //Skip color selections that are already taken
        if(selectedColor+1 == player1SelectedColor)
            selectedColor+= 1;
        // Same order of checks as in handleDpadUp, so two taken neighbours are skipped whichever
        // player holds the nearer one.
        if(selectedColor+1 == player2SelectedColor) {
            selectedColor+= 1;

            if(selectedColor+1 == player1SelectedColor)
                selectedColor+= 1;
        }

        // A right-column swatch stays put, even when the next row starts with taken swatches
        if(previousColor%6 == 0 && previousColor > 0)
            selectedColor= previousColor;

        // A right-column case here means the skip ran into the row end, so the old choice is kept.
        // Example: from 5 with player 1 on 6, selectedColor becomes 6 and is restored to 5. The
        // previousColor > 0 part of the guard above stops 0, for which 0%6 is also 0, from
        // counting as a right-column swatch.
        switch(selectedColor) {
            case 6:
            case 12:
            case 18:
            case 24:
                //Rightmost column, can't go any further right; keep the current selection
                selectedColor= previousColor;
                break;

            default://Either no selection or a selection was made, lets try to go right one
                //Clear the current highlight if there is one
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor+= 1;

                changeSelection(selectedColor);
                break;
        }
    }

    /**
     * Draws the app icon bitmap into the swatch with the given number as its highlight. Numbers
     * outside 1 to 24 match no case and draw nothing. It neither clears other swatches nor changes
     * selectedColor, so callers clear first and set the field themselves.
     */
    private void changeSelection(int selection) {
        int width= 100;
        int height= 100;
        // The bitmap is requested with width and height 100 and fetched again on every call.
        Bitmap selected= GF.decodeSampledBitmapFromResource(getResources(), R.drawable.app_icon, width, height);

        switch(selection) {
            case 1:
                color1.setImageBitmap(selected);
                break;

            case 2:
                color2.setImageBitmap(selected);
                break;

            case 3:
                color3.setImageBitmap(selected);
                break;

            case 4:
                color4.setImageBitmap(selected);
                break;

            case 5:
                color5.setImageBitmap(selected);
                break;

            case 6:
                color6.setImageBitmap(selected);
                break;

            case 7:
                color7.setImageBitmap(selected);
                break;

            case 8:
                color8.setImageBitmap(selected);
                break;

            case 9:
                color9.setImageBitmap(selected);
                break;

            case 10:
                color10.setImageBitmap(selected);
                break;

            case 11:
                color11.setImageBitmap(selected);
                break;

            case 12:
                color12.setImageBitmap(selected);
                break;

            case 13:
                color13.setImageBitmap(selected);
                break;

            case 14:
                color14.setImageBitmap(selected);
                break;

            case 15:
                color15.setImageBitmap(selected);
                break;

            case 16:
                color16.setImageBitmap(selected);
                break;

            case 17:
                color17.setImageBitmap(selected);
                break;

            case 18:
                color18.setImageBitmap(selected);
                break;

            case 19:
                color19.setImageBitmap(selected);
                break;

            case 20:
                color20.setImageBitmap(selected);
                break;

            case 21:
                color21.setImageBitmap(selected);
                break;

            case 22:
                color22.setImageBitmap(selected);
                break;

            case 23:
                color23.setImageBitmap(selected);
                break;

            case 24:
                color24.setImageBitmap(selected);
                break;
        }
    }

    /**
     * Looks up all 24 swatch views into their fields and gives each a touch listener that makes it
     * the current choice. Touch sets the icon drawable directly, while D-pad moves draw through
     * changeSelection.
     */
    private void setupColorClickable() {
        Log("setupColorClickable");
        // One drawable instance serves as the highlight image for every touch listener.
        final Drawable icon= getResources().getDrawable(R.drawable.app_icon);

        color1= (ImageView) findViewById(R.id.player_setup_color_1);
        color2= (ImageView) findViewById(R.id.player_setup_color_2);
        color3= (ImageView) findViewById(R.id.player_setup_color_3);
        color4= (ImageView) findViewById(R.id.player_setup_color_4);
        color5= (ImageView) findViewById(R.id.player_setup_color_5);
        color6= (ImageView) findViewById(R.id.player_setup_color_6);
        color7= (ImageView) findViewById(R.id.player_setup_color_7);
        color8= (ImageView) findViewById(R.id.player_setup_color_8);
        color9= (ImageView) findViewById(R.id.player_setup_color_9);
        color10= (ImageView) findViewById(R.id.player_setup_color_10);
        color11= (ImageView) findViewById(R.id.player_setup_color_11);
        color12= (ImageView) findViewById(R.id.player_setup_color_12);
        color13= (ImageView) findViewById(R.id.player_setup_color_13);
        color14= (ImageView) findViewById(R.id.player_setup_color_14);
        color15= (ImageView) findViewById(R.id.player_setup_color_15);
        color16= (ImageView) findViewById(R.id.player_setup_color_16);
        color17= (ImageView) findViewById(R.id.player_setup_color_17);
        color18= (ImageView) findViewById(R.id.player_setup_color_18);
        color19= (ImageView) findViewById(R.id.player_setup_color_19);
        color20= (ImageView) findViewById(R.id.player_setup_color_20);
        color21= (ImageView) findViewById(R.id.player_setup_color_21);
        color22= (ImageView) findViewById(R.id.player_setup_color_22);
        color23= (ImageView) findViewById(R.id.player_setup_color_23);
        color24= (ImageView) findViewById(R.id.player_setup_color_24);

        // The listener runs on every touch event of its swatch, not only on a tap. Each time, it
        // clears all highlights, stores its own number and draws the icon. Returning false leaves
        // the event to the view's normal handling. Android calls an OnTouchListener only while the
        // view is enabled, so a swatch turned off by disableColors cannot be picked by touch.
        color1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color1");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 1;
                color1.setImageDrawable(icon);
                return false;
            }
        });

        // The listeners for swatches 2 to 24 repeat this pattern, each with its own number and
        // view.
        color2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color2");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 2;
                color2.setImageDrawable(icon);
                return false;
            }
        });

        color3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color3");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 3;
                color3.setImageDrawable(icon);
                return false;
            }
        });

        color4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color4");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 4;
                color4.setImageDrawable(icon);
                return false;
            }
        });

        color5.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color5");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 5;
                color5.setImageDrawable(icon);
                return false;
            }
        });

        color6.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color6");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 6;
                color6.setImageDrawable(icon);
                return false;
            }
        });

        color7.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color7");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 7;
                color7.setImageDrawable(icon);
                return false;
            }
        });

        color8.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color8");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 8;
                color8.setImageDrawable(icon);
                return false;
            }
        });

        color9.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color9");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 9;
                color9.setImageDrawable(icon);
                return false;
            }
        });

        color10.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color10");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 10;
                color10.setImageDrawable(icon);
                return false;
            }
        });

        color11.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color11");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 11;
                color11.setImageDrawable(icon);
                return false;
            }
        });

        color12.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color12");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 12;
                color12.setImageDrawable(icon);
                return false;
            }
        });

        color13.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color13");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 13;
                color13.setImageDrawable(icon);
                return false;
            }
        });

        color14.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color14");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 14;
                color14.setImageDrawable(icon);
                return false;
            }
        });

        color15.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color15");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 15;
                color15.setImageDrawable(icon);
                return false;
            }
        });

        color16.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color16");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 16;
                color16.setImageDrawable(icon);
                return false;
            }
        });

        color17.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color17");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 17;
                color17.setImageDrawable(icon);
                return false;
            }
        });

        color18.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color18");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 18;
                color18.setImageDrawable(icon);
                return false;
            }
        });

        color19.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color19");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 19;
                color19.setImageDrawable(icon);
                return false;
            }
        });

        color20.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color20");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 20;
                color20.setImageDrawable(icon);
                return false;
            }
        });

        color21.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color21");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 21;
                color21.setImageDrawable(icon);
                return false;
            }
        });

        color22.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color22");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 22;
                color22.setImageDrawable(icon);
                return false;
            }
        });

        color23.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color23");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 23;
                color23.setImageDrawable(icon);
                return false;
            }
        });

        color24.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Log("onTouch color24");
                if(selectedColor > 0) {
                    clearSelection(selectedColor);
                }
                selectedColor= 24;
                color24.setImageDrawable(icon);
                return false;
            }
        });
    }

    /**
     * Removes the highlight image from all 24 swatches whatever number is passed, so callers need
     * not know which one was lit. Only the image is cleared; background color and enabled state
     * stay as they are.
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
     * Turns off the swatch with the given number and sets its background to transparent. A value
     * of 0, or any number outside 1 to 24, matches no case and changes nothing. onCreate calls it
     * once for each earlier player's color.
     */
    private void disableColors(int playerColor) {
        switch (playerColor) {
            case 1:
                color1.setEnabled(false);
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

        } //End switch

    }

    /**
     * Makes the continue button focusable and gives it focus, so the name field loses it.
     */
    private void focusContinueButton() {
        // The continue button must be a LinearLayout in the layout, or this cast throws.
        LinearLayout continueButton= (LinearLayout) findViewById(R.id.nav_ouya_o_button);

        // requestFocus does nothing on a view that cannot take focus, so setFocusable has to come
        // first.
        continueButton.setFocusable(true);
        continueButton.requestFocus();
    }

    /**
     * Copies the name field's text into name. Only continueGameSetup calls it, so the text is read
     * at the moment the player continues.
     */
    private void getInputData() {
        EditText nameEditText= (EditText) findViewById(R.id.player_setup_name_edittext);

        name= nameEditText.getText().toString();
    }

    /**
     * Reads the name, picks the next screen by the player count, adds this player's name and color
     * to setupBundle, and starts that screen. With NUM_CON_PLAYERS at 4 or more it goes to
     * MPlay4Register. With 3 or fewer, or with the key missing and read as 0, it goes to GamePlay.
     */
    private void continueGameSetup() {
        Log("continueGameSetup");
        getInputData();
        Intent i;

        //Go on to player 4 setup if there are more players, otherwise start the game
        if(setupBundle.getInt("com.telmevio.quizzle.NUM_CON_PLAYERS") > 3) {
            i= new Intent(this, MPlay4Register.class);
        } else {
            i= new Intent(this, GamePlay.class);
        }
        // These keys are written into setupBundle itself, so continuing again after coming back
        // replaces the same two entries.
        setupBundle.putString("com.telmevio.quizzle.PLAYER_3_NAME", name);
        setupBundle.putInt("com.telmevio.quizzle.PLAYER_3_COLOR", selectedColor);

        i.putExtras(setupBundle);
        // This screen is not finished here, so going back returns to it and onStart shows the kept
        // choice again.
        startActivity(i);
    }


    /**
     * Logs at Debug.DEBUG level.
     */
    private void Log(String textToLog) {
        Log(Debug.DEBUG, textToLog);
    }

    /**
     * Forwards to Debug.Log with this activity and LOG_TAG as the prefix.
     */
    private void Log(int type, String textToLog) {
        Debug.Log(this, type, LOG_TAG, textToLog);
    }
}
