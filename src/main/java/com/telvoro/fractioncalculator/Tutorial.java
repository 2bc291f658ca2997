/*
 * Plays a scripted demo on the calculator's own keypad and then points out its other buttons with
 * tap-target prompts. The constructor looks up the keypad views by id, picks prompt colours from
 * the saved theme, clicks buttonc once and makes the activity window ignore touches. Nothing
 * further happens until the task is scheduled on a java.util.Timer: each tick posts one step to
 * the UI thread, where the step counter picks the action. Steps 0 to 25 click keys, step 26 shows
 * seven prompts whose completion lets touches through again, and step 100 cancels the task.
 */
package com.telvoro.fractioncalculator;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.util.TimerTask;

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt;
import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetSequence;

public class Tutorial extends TimerTask {
    /**
     * Activity whose views are clicked and whose window gets and loses the not-touchable flag;
     * every view lookup, resource read and prompt builder goes through it.
     */
    Activity  MainActivity;

    /**
     * Keypad views found by id in the constructor. The lookups are not checked for null, so each
     * id must exist in the activity's current layout before this object is built, or the step that
     * clicks that view fails.
     */
    SquareButton ButtonWhole;
    SquareButton button1;
    SquareButton button2;
    SquareButton button3;
    SquareButton button4;
    SquareButton button5;
    SquareButton button6;
    SquareButton button7;
    SquareButton button8;
    SquareButton button9;
    SquareButton button0;
    SquareButton buttonPlus;
    SquareButton buttonMinus;
    SquareButton buttonMult;
    SquareButton buttonDiv;
    SquareButton buttonOpenBr;
    SquareButton buttonCloseBr;
    SquareButton buttonEq;
    SquareButton buttonPlusMinus;
    SquareButton ButtonNumerator;
    SquareButton ButtonDenominator;
    SquareButton buttonPoint;
    SquareButton buttonc;

    /**
     * Script position, read and changed only inside the posted runnable. It starts at 0 and goes
     * up by one per tick in every case, so the value equals the number of ticks already handled.
     */
    int step;
    SharedPreferences sharedPref;
    /**
     * Theme resource id saved in the "Settings" preferences; it only matters here for choosing
     * between the two colour sets.
     */
    int theme;
    /**
     * Prompt background colour. TextColorMain below serves as both the primary text colour and the
     * focal colour of every prompt, and TextColorSecond is the secondary text colour.
     */
    int BackgroundColor;
    int TextColorMain;
    int TextColorSecond;

    public Tutorial(Activity activity){
        MainActivity=activity;

        button1=MainActivity.findViewById(R.id.button1);
        button2=MainActivity.findViewById(R.id.button2);
        button3=MainActivity.findViewById(R.id.button3);
        button4=MainActivity.findViewById(R.id.button4);
        button5=MainActivity.findViewById(R.id.button5);
        button6=MainActivity.findViewById(R.id.button6);
        button7=MainActivity.findViewById(R.id.button7);
        button8=MainActivity.findViewById(R.id.button8);
        button9=MainActivity.findViewById(R.id.button9);
        button0=MainActivity.findViewById(R.id.button0);

        buttonPlus=MainActivity.findViewById(R.id.buttonPlus) ;
        buttonMinus=MainActivity.findViewById(R.id.buttonMinus) ;
        buttonMult=MainActivity.findViewById(R.id.buttonMult) ;
        buttonDiv=MainActivity.findViewById(R.id.buttonDiv) ;

        buttonOpenBr=MainActivity.findViewById(R.id.buttonOpenBr) ;
        buttonCloseBr=MainActivity.findViewById(R.id.buttonCloseBr) ;
        buttonEq=MainActivity.findViewById(R.id.buttonEq) ;

        buttonPlusMinus=MainActivity.findViewById(R.id.buttonPlusMinus) ;
        ButtonWhole=MainActivity.findViewById(R.id.whole) ;
        ButtonNumerator=MainActivity.findViewById(R.id.numerator) ;
        ButtonDenominator=MainActivity.findViewById(R.id.denominator) ;

        buttonPoint=MainActivity.findViewById(R.id.buttonPoint) ;
        buttonc=MainActivity.findViewById(R.id.buttonc) ;

        step=0;
        // Private "Settings" preferences, the same file the theme choice is read from.
        sharedPref=MainActivity.getSharedPreferences("Settings",Context.MODE_PRIVATE);
        theme=sharedPref.getInt("Theme",R.style.AppLight);
        // When no "Theme" key is stored the default is AppLight, so the first branch is taken. Any
        // stored value other than AppLight, whatever style it names, gets the second colour set.
        if (theme==R.style.AppLight) {
            BackgroundColor = ContextCompat.getColor(MainActivity, R.color.cardview_background2);
            TextColorMain= ContextCompat.getColor(MainActivity,R.color.textcolor_main2);
        }else {
            BackgroundColor = ContextCompat.getColor(MainActivity, R.color.cardview_background1);
            TextColorMain= ContextCompat.getColor(MainActivity,R.color.textcolor_main1);
        }

        // Secondary prompt text uses one colour resource in both themes.
        TextColorSecond= ContextCompat.getColor(MainActivity,R.color.SettingsTextColor);
        // Runs buttonc's click handler once before any tick, so the scripted presses below start
        // only after whatever that handler does.
        buttonc.performClick();
        // block user touches while the demo is running
        MainActivity.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE );

    }

    // Each tick presses the next button of the demo expression; step 26 shows the prompts,
    // later ticks only count up until the task cancels itself at 100.
    @Override
    public void run() {
        // TimerTask.run is called on the timer's background thread. All view work and every step
        // change is posted to the UI thread, so steps run one at a time and in tick order.
        MainActivity.runOnUiThread(new Runnable() {
            // Runs on the UI thread; a single step is handled per posted runnable, whatever the
            // timer period.
            @Override
            public void run() {
                // The key order across cases 0 to 25 is Whole, 4, Numerator, 5, Denominator, 7,
                // Whole, Minus, Numerator, 7, Plus, 5, Denominator, 9, PlusMinus, Mult, 1, Point,
                // 2, Whole, Minus, Whole, 3, Point, 8, Eq. Moving, adding or dropping a case
                // shifts every later key and the tick at which the prompts appear.
                switch (step){
                    // Each scripted case wraps performClick in setPressed(true) and
                    // setPressed(false), so the view's click listener runs exactly as for a tap
                    // while the window itself ignores real touches.
                    case 0:
                        ButtonWhole.setPressed(true);
                        ButtonWhole.performClick();
                        ButtonWhole.setPressed(false);
                        step++;
                        break;
                    case 1:
                        button4.setPressed(true);
                        button4.performClick();
                        button4.setPressed(false);
                        step++;
                        break;
                    case 2:
                        ButtonNumerator.setPressed(true);
                        ButtonNumerator.performClick();
                        ButtonNumerator.setPressed(false);
                        step++;
                        break;
                    case 3:
                        button5.setPressed(true);
                        button5.performClick();
                        button5.setPressed(false);
                        step++;
                        break;
                    case 4:
                        ButtonDenominator.setPressed(true);
                        ButtonDenominator.performClick();
                        ButtonDenominator.setPressed(false);
                        step++;
                        break;
                    case 5:
                        button7.setPressed(true);
                        button7.performClick();
                        button7.setPressed(false);
                        step++;
                        break;
                    // From here a second operand begins, with the same field keys used between
                    // digits as in steps 0 to 5.
                    case 6:
                        ButtonWhole.setPressed(true);
                        ButtonWhole.performClick();
                        ButtonWhole.setPressed(false);
                        step++;
                        break;
                    case 7:
                        buttonMinus.setPressed(true);
                        buttonMinus.performClick();
                        buttonMinus.setPressed(false);
                        step++;
                        break;
                    case 8:
                        ButtonNumerator.setPressed(true);
                        ButtonNumerator.performClick();
                        ButtonNumerator.setPressed(false);
                        step++;
                        break;
                    case 9:
                        button7.setPressed(true);
                        button7.performClick();
                        button7.setPressed(false);
                        step++;
                        break;
                    case 10:
                        buttonPlus.setPressed(true);
                        buttonPlus.performClick();
                        buttonPlus.setPressed(false);
                        step++;
                        break;
                    case 11:
                        button5.setPressed(true);
                        button5.performClick();
                        button5.setPressed(false);
                        step++;
                        break;
                    case 12:
                        ButtonDenominator.setPressed(true);
                        ButtonDenominator.performClick();
                        ButtonDenominator.setPressed(false);
                        step++;
                        break;
                    case 13:
                        button9.setPressed(true);
                        button9.performClick();
                        button9.setPressed(false);
                        step++;
                        break;
                    // PlusMinus comes after the 9 is entered, so it acts on what has been typed at
                    // that point.
                    case 14:
                        buttonPlusMinus.setPressed(true);
                        buttonPlusMinus.performClick();
                        buttonPlusMinus.setPressed(false);
                        step++;
                        break;
                    case 15:
                        buttonMult.setPressed(true);
                        buttonMult.performClick();
                        buttonMult.setPressed(false);
                        step++;
                        break;
                    case 16:
                        button1.setPressed(true);
                        button1.performClick();
                        button1.setPressed(false);
                        step++;
                        break;
                    // Point appears between digits here and again at step 23, so the demo also
                    // enters decimal numbers.
                    case 17:
                        buttonPoint.setPressed(true);
                        buttonPoint.performClick();
                        buttonPoint.setPressed(false);
                        step++;
                        break;
                    case 18:
                        button2.setPressed(true);
                        button2.performClick();
                        button2.setPressed(false);
                        step++;
                        break;
                    case 19:
                        ButtonWhole.setPressed(true);
                        ButtonWhole.performClick();
                        ButtonWhole.setPressed(false);
                        step++;
                        break;
                    case 20:
                        buttonMinus.setPressed(true);
                        buttonMinus.performClick();
                        buttonMinus.setPressed(false);
                        step++;
                        break;
                    case 21:
                        ButtonWhole.setPressed(true);
                        ButtonWhole.performClick();
                        ButtonWhole.setPressed(false);
                        step++;
                        break;
                    case 22:
                        button3.setPressed(true);
                        button3.performClick();
                        button3.setPressed(false);
                        step++;
                        break;
                    case 23:
                        buttonPoint.setPressed(true);
                        buttonPoint.performClick();
                        buttonPoint.setPressed(false);
                        step++;
                        break;
                    case 24:
                        button8.setPressed(true);
                        button8.performClick();
                        button8.setPressed(false);
                        step++;
                        break;
                    // Eq is the last key the script clicks; the next tick moves on to the prompts.
                    case 25:
                        buttonEq.setPressed(true);
                        buttonEq.performClick();
                        buttonEq.setPressed(false);
                        step++;
                        break;
                    // Seven prompts are chained, each added with a 3500 ms timeout. They follow
                    // the solution, delete, clear, settings, ad-free, help and rate button ids in
                    // that order. Only the last four also set an icon colour filter, from color15.
                    // Each target id must be present in the activity's layout when this step runs.
                    case 26:
                        MaterialTapTargetSequence sequence = new MaterialTapTargetSequence()
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonSolution)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_viewsolution_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_viewsolution_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonDel)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_deletebutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_deletebutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonc)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_clearbutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_clearbutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonSettings)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_settingsbutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_settingsbutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .setIconDrawableColourFilter(ContextCompat.getColor(MainActivity, R.color.color15))
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonAdFree)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_adfreebutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_adfreebutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .setIconDrawableColourFilter(ContextCompat.getColor(MainActivity, R.color.color15))
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonHelp)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_helpbutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_helpbutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .setIconDrawableColourFilter(ContextCompat.getColor(MainActivity, R.color.color15))
                                        .create(), 3500)
                                .addPrompt(new MaterialTapTargetPrompt.Builder(MainActivity)
                                        .setTarget(R.id.buttonRate)
                                        .setPrimaryText(MainActivity.getResources().getString(R.string.tutorial_ratebutton_title))
                                        .setSecondaryText(MainActivity.getResources().getString(R.string.tutorial_ratebutton_text))
                                        .setPrimaryTextColour(TextColorMain)
                                        .setSecondaryTextColour(TextColorSecond)
                                        .setFocalColour(TextColorMain)
                                        .setBackgroundColour(BackgroundColor)
                                        .setIconDrawableColourFilter(ContextCompat.getColor(MainActivity, R.color.color15))
                                        .create(), 3500);
                        // This listener holds the only call in the class that clears
                        // FLAG_NOT_TOUCHABLE. The window stays untouchable until the whole
                        // sequence finishes, whatever step the timer has reached by then.
                        sequence.setSequenceCompleteListener(new MaterialTapTargetSequence.SequenceCompleteListener() {
                            @Override
                            public void onSequenceComplete() {
                                MainActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                            }
                        });
                        // show() returns at once, so the timer keeps ticking while the prompts are
                        // on screen.
                        sequence.show();
                        // Moves to 27. Ticks for steps 27 to 99 fall to the default case and only
                        // count, so 73 idle ticks pass between the prompts and the cancel.
                        step++;

                        break;
                    // Reached on the 101st tick (steps 0 through 100).
                    case 100:
                        // cancel() stops future timer runs of this task. There is no break, so
                        // control falls into default and step still becomes 101.
                        cancel();
                    // Covers every step from 27 upward except 100.
                    default:
                        step++;
                }
            }
        });
    }
}
