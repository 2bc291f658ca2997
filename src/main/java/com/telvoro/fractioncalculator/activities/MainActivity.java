/*
 * Runs the calculator screen: key presses edit Input, a token list in which each fraction is five
 * entries ("<frac>", whole, numerator, denominator, "</frac>") and operators and brackets are HTML
 * character references, and most handlers end by calling output(), which writes the list as an
 * HTML page into a WebView. The cursor pos sits on a fraction's "<frac>" entry or on the trailing
 * empty slot. The whole, numerator and denominator flags choose which part of that fraction
 * receives digits, points, signs, operators and brackets. output() first normalises the list
 * through check_input(), then gives each fraction a numbered click script that reports back
 * through the "frac" JavaScript bridge, which moves pos and renders again. The equals and solution
 * keys pass the list to SolverMain, and onResume restarts the activity when the theme, accent or
 * language saved in the "Settings" preferences has changed.
 */
package com.telvoro.fractioncalculator.activities;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.os.ConfigurationCompat;

import com.telvoro.fractioncalculator.Ad;
import com.telvoro.fractioncalculator.LocaleChange;
import com.telvoro.fractioncalculator.R;
import com.telvoro.fractioncalculator.SolverMain;
import com.telvoro.fractioncalculator.SquareButton;
import com.telvoro.fractioncalculator.dialogs.DialogRate;
import com.telvoro.fractioncalculator.dialogs.DialogTutorial;
import com.telvoro.fractioncalculator.myWebView;

import java.util.ArrayList;

/**
 * The key listeners, the bridge's posted work and output() all share the fields below on the UI
 * thread; a handler changes Input, pos or the part flags and then usually calls output() so the
 * page matches the list.
 */
public class MainActivity extends AppCompatActivity {

    SharedPreferences sharedPref;
    /**
     * Preference value naming the accent; updateColorAccent turns it into ColorAccent, and
     * colorAccentHEX holds the "#RRGGBB" form written into page scripts and CSS.
     */
    String colorAccent;
    String colorAccentHEX;
    Boolean slide;
    /**
     * Style resource read in onCreate; onResume compares the stored preference against it to
     * decide whether to restart.
     */
    int theme;
    /**
     * Language preference as read at creation, defaulting to the device language; onResume
     * restarts the activity when the stored value no longer matches.
     */
    String languageSave;
    /**
     * Cursor: index in Input of the selected fraction's "<frac>" entry or of the trailing empty
     * slot. The part handlers read pos+1, pos+2 and pos+3 as whole, numerator and denominator, so
     * pos has to sit on a "<frac>" whenever a part flag is set.
     */
    int pos;
    /**
     * Page text built by output() or loadWebView(); the posted Runnable reads this field when it
     * runs, not when it is posted.
     */
    String InputDisp;
    /**
     * Expression tokens. A numerator or denominator entry may itself hold a small expression of
     * numbers, operator entities and bracket entities, while top-level operators and brackets are
     * single entries. Example: 1 2/3 + ( is ["<frac>","1","2","3","</frac>","&#43;","&#40;",""],
     * whose last "" is the slot where the next item goes.
     */
    ArrayList<String> Input = new ArrayList<>();
    /**
     * Indices of the "<frac>" entries. The bridge maps the page's n-th clickable element to
     * fracpos.get(n-1), so this list must follow the same order in which output() numbers
     * fractions; updateFracPos rebuilds it in ascending order after removals.
     */
    ArrayList<Integer> fracpos = new ArrayList<>();
    /**
     * Solver output copied by the equals key; output() reads entries 1, 2 and 3 as the answer's
     * whole part, numerator and denominator.
     */
    ArrayList<String> result = new ArrayList<String>();
    /**
     * Stylesheet text from css(), inserted into the <style> of every page.
     */
    String css;

    /**
     * Count of clickable elements written so far in one render; output() resets it to 0 so the
     * numbers in clc1(), clc2() and the bridge calls line up with fracpos.
     */
    int count_frac;
    /**
     * True only during the output() call inside the equals handler: the trailing slot is then left
     * out and "=" with the answer is appended.
     */
    Boolean isSolved;

    /**
     * Which part of the fraction at pos receives input; the part keys set at most one of the
     * three. With none set, keys work at the expression level.
     */
    Boolean whole;
    Boolean numerator;
    Boolean denominator;

    /**
     * Whether the tutorial opens on start; the preference defaults to true.
     */
    boolean tutorial;

    /**
     * Resolved accent colour as an ARGB int, used for the part keys, the highlight and the top
     * buttons.
     */
    int ColorAccent;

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
    SquareButton ButtonWhole;
    SquareButton ButtonNumerator;
    SquareButton ButtonDenominator;
    SquareButton buttonPoint;
    SquareButton buttonSolution;
    SquareButton buttonDel;
    SquareButton buttonSettings;
    SquareButton buttonRate;
    SquareButton buttonAdFree;
    SquareButton buttonHelp;
    SquareButton buttonc;
    myWebView webview;

    Ad ad;

    private static final String TAG = "myLogs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All settings come from the private "Settings" preferences: Theme, ColorAccent, Language
        // and Tutorial.
        sharedPref = getSharedPreferences("Settings", MODE_PRIVATE);
        theme = sharedPref.getInt("Theme", R.style.AppLight);

        colorAccent = sharedPref.getString("ColorAccent", "1");

        // Language of the device's system configuration rather than of this activity's resources;
        // it is the default when no Language is stored.
        String locale1 = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        languageSave = sharedPref.getString("Language", locale1);

        tutorial = sharedPref.getBoolean("Tutorial", true);

        // ColorAccent must be resolved before the hex string is formatted. The mask drops the
        // alpha byte, so an accent of 0xFF1E88E5 becomes "#1E88E5".
        updateColorAccent();
        colorAccentHEX = String.format("#%06X", 0xFFFFFF & ColorAccent);

        //theme change
        setTheme(theme);
        // setTheme has to run before the layout is inflated here; css() below resolves theme
        // attributes, so it also depends on the theme being set first.
        setContentView(R.layout.activity_main);

        ad = new Ad(this);

        button1 = findViewById(R.id.button1);
        button2 = findViewById(R.id.button2);
        button3 = findViewById(R.id.button3);
        button4 = findViewById(R.id.button4);
        button5 = findViewById(R.id.button5);
        button6 = findViewById(R.id.button6);
        button7 = findViewById(R.id.button7);
        button8 = findViewById(R.id.button8);
        button9 = findViewById(R.id.button9);
        button0 = findViewById(R.id.button0);
        buttonPlus = findViewById(R.id.buttonPlus);
        buttonMinus = findViewById(R.id.buttonMinus);
        buttonMult = findViewById(R.id.buttonMult);
        buttonDiv = findViewById(R.id.buttonDiv);
        buttonOpenBr = findViewById(R.id.buttonOpenBr);
        buttonCloseBr = findViewById(R.id.buttonCloseBr);
        buttonEq = findViewById(R.id.buttonEq);
        buttonPlusMinus = findViewById(R.id.buttonPlusMinus);
        ButtonWhole = findViewById(R.id.whole);
        ButtonNumerator = findViewById(R.id.numerator);
        ButtonDenominator = findViewById(R.id.denominator);
        buttonPoint = findViewById(R.id.buttonPoint);
        buttonDel = findViewById(R.id.buttonDel);
        buttonSolution = findViewById(R.id.buttonSolution);
        buttonSettings = findViewById(R.id.buttonSettings);
        buttonRate = findViewById(R.id.buttonRate);
        buttonAdFree = findViewById(R.id.buttonAdFree);
        buttonHelp = findViewById(R.id.buttonHelp);
        buttonc = findViewById(R.id.buttonc);
        webview = findViewById(R.id.webview);
        // JavaScript is needed for the click scripts output() writes and for their calls into the
        // "frac" bridge.
        webview.getSettings().setJavaScriptEnabled(true);

        // The list starts as a single empty slot with the cursor on it, so Input.get(pos) is valid
        // before any key is pressed.
        Input.add("");
        InputDisp = "";
        pos = 0;

        count_frac = 0;

        whole = false;
        numerator = false;
        denominator = false;

        isSolved = false;

        // The page calls this through the "frac" bridge with the 1-based number of the clicked
        // element. A number past the last fraction means the trailing empty slot, which output
        // numbers after all fractions. Selecting an element clears any part selection. The bridge
        // calls in off the main thread, so the work is posted to the UI thread, where the keys
        // edit pos and Input too.
        webview.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void performClick(String string) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i(TAG, string);
                        Log.i(TAG, "Fracpos size " + fracpos.size());
                        if (Integer.parseInt(string) > fracpos.size()) {
                            pos = Input.size() - 1;
                        } else {
                            pos = fracpos.get(Integer.parseInt(string) - 1);
                        }
                        whole = false;
                        numerator = false;
                        denominator = false;
                        updateButtons();
                        output();
                    }
                });
            }
        }, "frac");
        // Returning true consumes the long press so the WebView's own long-press handling does not
        // start; long clicks and haptic feedback are then switched off as well.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setHapticFeedbackEnabled(false);

        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Scrolling past the page width brings the right end of the expression, where new
                // input appears, into view after each load.
                view.scrollTo(webview.getWidth() + 200, 0);
            }
        });

        // css must be built before loadWebView(), which writes it into the first, empty page.
        css();

        loadWebView();

        // The tutorial dialog opens on every start while the Tutorial preference is true.
        if (tutorial)
            new DialogTutorial(this).show();

        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, Settings.class);
                startActivity(intent);
            }
        });

        buttonRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogRate(MainActivity.this).show();
            }
        });

        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogTutorial(MainActivity.this).show();
            }
        });

        buttonAdFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.RewardedVideoShow();
            }
        });

        // Toggles whole-part entry. On the trailing empty slot it also turns the slot into a new
        // empty fraction so the selected part has somewhere to go. Nothing happens when the
        // previous entry is a closing bracket, because a fraction may not follow one directly.
        ButtonWhole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pos > 0) {
                    if (!Input.get(pos-1).equals("&#41;")) {
                        numerator = false;
                        denominator = false;
                        whole = !whole;
                        updateButtons();
                    }
                    // The slot becomes "<frac>" and four entries are appended, which forms a
                    // five-entry fraction when the slot is the last entry, as the trailing slot
                    // is. This handler does not call output(), so the new fraction first shows on
                    // the next render.
                    if(Input.get(pos).equals("") && !Input.get(pos-1).equals("&#41;")){
                        Input.set(pos, "<frac>");
                        Input.add("");
                        Input.add("");
                        Input.add("");
                        Input.add("</frac>");
                        fracpos.add(pos);
                    }
                } else {
                    numerator = false;
                    denominator = false;
                    whole = !whole;
                    updateButtons();
                    if(Input.get(pos).equals("")){
                        Input.set(pos, "<frac>");
                        Input.add("");
                        Input.add("");
                        Input.add("");
                        Input.add("</frac>");
                        fracpos.add(pos);
                    }
                }
            }
        });

        // Toggles numerator entry. On an existing fraction it is refused when the whole part holds
        // a point, since a decimal whole part does not take fraction parts; on the empty slot it
        // creates a fraction and selects the numerator in one press.
        ButtonNumerator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pos > 0) {
                    if(Input.get(pos).equals("<frac>") && !Input.get(pos+1).contains(".")){
                        if(!Input.get(pos-1).equals("&#41;")) {
                            whole = false;
                            denominator = false;
                            numerator = !numerator;
                            updateButtons();
                        }
                    }else if(Input.get(pos).equals("") && !Input.get(pos-1).equals("&#41;")){
                        Input.set(pos, "<frac>");
                        Input.add("");
                        Input.add("");
                        Input.add("");
                        Input.add("</frac>");
                        fracpos.add(pos);
                        whole = false;
                        denominator = false;
                        numerator = !numerator;
                        updateButtons();
                    }
                }else{
                    // At pos 0 the point check still applies, but there is no previous bracket to
                    // check.
                    if(Input.get(pos).equals("<frac>") && !Input.get(pos+1).contains(".")){
                        whole = false;
                            denominator = false;
                            numerator = !numerator;
                        updateButtons();
                    }else if(Input.get(pos).equals("")){
                        Input.set(pos, "<frac>");
                        Input.add("");
                        Input.add("");
                        Input.add("");
                        Input.add("</frac>");
                        fracpos.add(pos);
                        whole = false;
                            denominator = false;
                            numerator = !numerator;
                        updateButtons();
                    }
                }
            }
        });

        // Same rules as the numerator key; for an existing fraction the closing-bracket and point
        // checks are combined in one condition.
        ButtonDenominator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(pos > 0) {
                    if (Input.get(pos).equals("<frac>")){
                        if (!Input.get(pos - 1).equals("&#41;") && !Input.get(pos + 1).contains(".")) {
                            whole = false;
                                numerator = false;
                                denominator = !denominator;
                            updateButtons();
                        }
                    }else if (Input.get(pos).equals("") && !Input.get(pos - 1).equals("&#41;")){
                        Input.set(pos, "<frac>");
                        Input.add("");
                        Input.add("");
                        Input.add("");
                        Input.add("</frac>");
                        fracpos.add(pos);
                        whole = false;
                            numerator = false;
                            denominator = !denominator;
                        updateButtons();
                        }
                    } else {
                        if (Input.get(pos).equals("<frac>") && !Input.get(pos + 1).contains(".")) {
                            whole = false;
                            numerator = false;
                            denominator = !denominator;
                        updateButtons();
                        } else if (Input.get(pos).equals("")) {
                            Input.set(pos, "<frac>");
                            Input.add("");
                            Input.add("");
                            Input.add("");
                            Input.add("</frac>");
                            fracpos.add(pos);
                            whole = false;
                            numerator = false;
                            denominator = !denominator;
                        updateButtons();
                        }
                    }
            }
        });

        // Each digit key passes the current cursor, which input_digit receives as its own pos
        // parameter.
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "5");
            }
        });

        button6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "6");
            }
        });

        button7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "7");
            }
        });

        button8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "8");
            }
        });

        button9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "9");
            }
        });

        button0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_digit(pos, "0");
            }
        });

        // Operators and brackets are stored as HTML character references for plus, minus sign,
        // multiplication, division and the two brackets, so output() writes them into the page
        // unchanged and isOperation and isBracket compare against these exact strings.
        buttonPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_symbol(pos, "&#43;");
            }
        });

        buttonMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_symbol(pos, "&#8722;");
            }
        });

        buttonMult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_symbol(pos, "&#215;");
            }
        });

        buttonDiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_symbol(pos, "&#247;");
            }
        });

        buttonOpenBr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_bracket(pos, "&#40;");
            }
        });

        buttonCloseBr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                input_bracket(pos, "&#41;");
            }
        });

        // solve() works on Input; only when it succeeds are the result copied and isSolved set
        // around one output() call, so "=" and the answer show on this render and drop out on the
        // next one.
        buttonEq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SolverMain solver = new SolverMain(MainActivity.this, Input);
                if(solver.solve()){
                    isSolved = true;
                    result = new ArrayList<String>(solver.result);
                    output();
                    isSolved = false;
                }
            }
        });

        // Back to the start state: one empty slot, cursor on it, no fractions and no part
        // selected.
        buttonc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Input.clear();
                Input.add("");
                fracpos.clear();
                InputDisp = "";
                pos = 0;
                count_frac = 0;
                whole = false;
                numerator = false;
                denominator = false;
                isSolved = false;
                updateButtons();
                output();
            }
        });

        // Adds a decimal point to the selected part. A whole part takes one only while its
        // numerator and denominator are empty, and an empty whole becomes "0.". In a numerator or
        // denominator the point goes onto the last number if it has none, or a new "0." number
        // starts after an operator or opening bracket.
        buttonPoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whole && !Input.get(pos+1).contains(".")){
                    if(Input.get(pos+2).equals("") && Input.get(pos+3).equals("")){
                        if(Input.get(pos+1).equals("")){
                            Input.set(pos+1, Input.get(pos+1)+"0.");
                            output();
                        }else{
                            Input.set(pos+1, Input.get(pos+1)+".");
                            output();
                        }
                    }
                }else if(numerator){
                    // Example: numerator "3&#43;" tokenises to ["3","&#43;"], so the point starts
                    // a new number and the part becomes "3&#43;0.".
                    ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
                    if(num.size() == 0){
                        Input.set(pos + 2, "0.");
                        output();
                    } else if(!isOperation(num.get(num.size()-1)) && !isBracket(num.get(num.size()-1)) && !num.get(num.size()-1).contains(".")){
                        num.set(num.size()-1, num.get(num.size()-1)
                                .concat("."));
                        StringBuffer buffer = new StringBuffer();
                        for (String s : num) {
                            buffer.append(s);
                        }
                        Input.set(pos + 2, buffer.toString());
                        output();
                    } else if(isOperation(num.get(num.size()-1)) || num.get(num.size()-1).equals("&#40;")){
                            num.add("0.");
                        StringBuffer buffer = new StringBuffer();
                        for (String s : num) {
                            buffer.append(s);
                        }
                        Input.set(pos + 2, buffer.toString());
                        output();
                    }
                }else if(denominator){
                    // Same steps as the numerator branch, on the entry at pos + 3.
                    ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
                    if(den.size() == 0){
                        Input.set(pos + 3, "0.");
                        output();
                    }else if(!isOperation(den.get(den.size()-1)) && !isBracket(den.get(den.size()-1)) && !den.get(den.size()-1).contains(".")){
                        den.set(den.size()-1, den.get(den.size()-1)
                                .concat("."));
                        StringBuffer buffer = new StringBuffer();
                        for (String s : den) {
                            buffer.append(s);
                        }
                        Input.set(pos + 3, buffer.toString());
                        output();
                    }else if(isOperation(den.get(den.size()-1)) || den.get(den.size()-1).equals("&#40;")){
                            den.add("0.");
                        StringBuffer buffer = new StringBuffer();
                        for (String s : den) {
                            buffer.append(s);
                        }
                        Input.set(pos + 3, buffer.toString());
                        output();
                    }
                }
            }
        });

        // Flips the sign of the selected part. The whole part has "-" added to or removed from its
        // front; in a numerator or denominator only the last number token changes, and nothing
        // happens when the part is empty or ends with an operator or bracket.
        buttonPlusMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (whole){
                    // Only this key puts a "-" into a whole part, and it puts it at the front, so
                    // dropping the first character removes it.
                    if(Input.get(pos+1).contains("-")){
                        Input.set(pos+1, Input.get(pos+1).substring(1));
                    }else {
                        Input.set(pos + 1, "-" + Input.get(pos + 1));
                    }
                    output();
                }
                if(numerator){
                    ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
                    if(num.size() > 0 && !isOperation(num.get(num.size()-1)) && !isBracket(num.get(num.size()-1))){
                        if(num.get(num.size()-1).contains("-")){
                            // A token that is only "-" is removed outright; for example "-7" with
                            // its digit deleted leaves "-", and this press then clears it.
                            if(num.get(num.size()-1).equals("-")){
                                num.remove(num.size()-1);}
                            else{
                                num.set(num.size()-1, num.get(num.size()-1)
                                        .substring(1));
                            }
                        }else{
                            num.set(num.size()-1, "-".concat(num.get(num.size()-1)));
                        }
                        StringBuffer buffer = new StringBuffer();
                        for (String s : num) {
                            buffer.append(s);
                        }
                        Input.set(pos + 2, buffer.toString());
                        output();
                    }
                }
                if(denominator){
                    ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
                    if(den.size() > 0 && !isOperation(den.get(den.size()-1)) && !isBracket(den.get(den.size()-1))){
                        if(den.get(den.size()-1).contains("-")){
                            if(den.get(den.size()-1).equals("-")){
                                den.remove(den.size()-1);}
                            else{
                                den.set(den.size()-1, den.get(den.size()-1)
                                        .substring(1));
                            }
                        }else{
                            den.set(den.size()-1, "-".concat(den.get(den.size()-1)));
                        }
                        StringBuffer buffer = new StringBuffer();
                        for (String s : den) {
                            buffer.append(s);
                        }
                        Input.set(pos + 3, buffer.toString());
                        output();
                    }
                }
            }
        });

        buttonSolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // solve runs first, so the Solution screen opens only for an expression it accepts.
                SolverMain solver = new SolverMain(MainActivity.this, Input);
                if (solver.solve()) {
                Intent intent = new Intent(MainActivity.this, Solution.class);
                intent.putExtra("Input", Input);
                startActivity(intent);
                }
            }
        });


        // Deletes one step back. On a fraction with a part selected it trims that part, and
        // pressing on an already empty part just deselects it; with no part selected the whole
        // fraction goes through remove_frac. On the trailing slot it removes the entry before the
        // cursor.
        buttonDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // inputSize is the last index; a list holding only the empty slot has nothing to
                // delete.
                int inputSize = Input.size() - 1;
                if(inputSize == 0)
                    return;
                if (Input.get(pos).equals("<frac>")) {
                    if (whole) {
                        if (Input.get(pos+1).equals("")) {
                            reset_buttons();
                        } else {
                            int digits = Input.get(pos + 1).length();
                            if(digits > 0) {
                                Input.set(pos + 1, Input.get(pos + 1).substring(0, digits - 1));
                                output();
                            }
                            // Deleting the last character of the whole part also deselects it.
                            if (digits == 1) {
                                reset_buttons();
                            }
                        }
                    } else if (numerator) {
                        if (Input.get(pos+2).equals("")) {
                            reset_buttons();
                        }else{
                            // The last token loses one character; a one-character number or any
                            // operator or bracket token is dropped whole. Example: "12&#43;3"
                            // becomes "12&#43;" and then "12".
                            ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
                            if(!isOperation(num.get(num.size()-1)) && !isBracket(num.get(num.size()-1))){
                            if (num.get(num.size()-1).length() <= 1) {
                                num.remove(num.size()-1);
                            } else {
                                num.set(num.size()-1, num.get(num.size()-1).substring(0, num.get(num.size()-1).length()-1));
                            }
                            }else{
                                num.remove(num.size()-1);
                            }
                            StringBuffer buffer = new StringBuffer();
                            for (String s : num) {
                                buffer.append(s);
                            }
                            Input.set(pos+2, buffer.toString());
                            output();
                        }
                    }else if (denominator){
                        if (Input.get(pos+3).equals("")) {
                            reset_buttons();
                        }else{
                            ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
                            if(!isOperation(den.get(den.size()-1)) && !isBracket(den.get(den.size()-1))){
                                if (den.get(den.size()-1).length() <= 1) {
                                    den.remove(den.size()-1);
                                } else {
                                    den.set(den.size()-1, den.get(den.size()-1).substring(0, den.get(den.size()-1).length()-1));
                                }
                            }else{
                                den.remove(den.size()-1);
                            }
                            StringBuffer buffer = new StringBuffer();
                            for (String s : den) {
                                buffer.append(s);
                            }
                            Input.set(pos+3, buffer.toString());
                            output();
                        }
                    } else {
                        remove_frac(pos,inputSize);
                    }
                } else {
                    // When the entry before the slot follows a fraction's "</frac>", the slot and
                    // that entry are both removed and the cursor moves back six places onto the
                    // fraction. Example: ["<frac>","1","2","3","</frac>","&#43;",""] with pos 6
                    // becomes the lone fraction with pos 0.
                    if (pos - 2 >= 0) {
                        if (Input.get(pos-2).equals("</frac>")) {
                            Input.remove(pos);
                            Input.remove(pos - 1);
                            pos-=6;
                            output();
                        } else {
                            // Otherwise only the entry before the slot is removed, and the slot
                            // shifts down one index together with the cursor.
                            Input.remove(pos - 1);
                            pos--;
                            output();
                        }
                    }else if(pos - 1 >= 0){
                        Input.remove(pos - 1);
                        pos--;
                        output();
                    }
                }
            }
        });
    }

    /**
     * Removes the fraction starting at positionF together with neighbours that would be left
     * dangling, trying these patterns in order: "(" frac ")" op; op "(" frac ")"; op frac followed
     * by ")"; "(" frac ")"; frac op; then the bare fraction. inputSize is the last index of Input.
     * Entries are removed from the highest index down so the lower indices stay valid, and
     * afterwards fracpos and pos are rebuilt and the page is rendered.
     */
    public void remove_frac(int positionF, int inputSize){

        // Example: ["&#40;","<frac>","1","2","3","</frac>","&#41;","&#43;",""] with positionF 1
        // matches this pattern, so indices 7 down to 0 are removed, leaving [""].
        if(positionF - 1 >= 0 && positionF + 6 <= inputSize && Input.get(positionF - 1).equals("&#40;") && Input.get(positionF + 5).equals("&#41;") && isOperation(Input.get(positionF + 6))) {
            Input.remove(positionF + 6);
            Input.remove(positionF + 5);
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);
            Input.remove(positionF - 1);

            updateFracPos();
            updatePos();

            output();
            return;
        }

        if(positionF + 5 <= inputSize && positionF - 2 >= 0 && isOperation(Input.get(positionF - 2)) && Input.get(positionF - 1).equals("&#40;") && Input.get(positionF + 5).equals("&#41;")) {
            Input.remove(positionF + 5);
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);
            Input.remove(positionF - 1);
            Input.remove(positionF - 2);

            updateFracPos();
            updatePos();

            output();
            return;
        }

        // Only the operator before the fraction and the fraction itself are removed here; the ")"
        // after it stays.
        if(positionF + 5 <= inputSize && positionF - 1 >= 0 && isOperation(Input.get(positionF - 1)) && Input.get(positionF + 5).equals("&#41;")) {
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);
            Input.remove(positionF - 1);

            updateFracPos();
            updatePos();

            output();
            return;
        }

        if(positionF + 5 <= inputSize && positionF - 1 >= 0 && Input.get(positionF - 1).equals("&#40;") && Input.get(positionF + 5).equals("&#41;")) {
            Input.remove(positionF + 5);
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);
            Input.remove(positionF - 1);

            updateFracPos();
            updatePos();

            output();
            return;
        }

        if(positionF + 5 <= inputSize && isOperation(Input.get(positionF + 5))){
            Input.remove(positionF + 5);
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);

            updateFracPos();
            updatePos();

            output();
            return;
        }

        // Fallback that removes just the five fraction entries. If fewer than five entries start
        // at positionF, nothing is removed and no render happens.
        if(positionF + 4 <= inputSize){
            Input.remove(positionF + 4);
            Input.remove(positionF + 3);
            Input.remove(positionF + 2);
            Input.remove(positionF + 1);
            Input.remove(positionF);

            updateFracPos();
            updatePos();

            output();
            return;
        }
    }

    /**
     * Rebuilds fracpos by scanning Input in order; the last entry is skipped because a fraction
     * needs five entries from its start.
     */
    public void updateFracPos(){
        fracpos.clear();
        for(int i = 0; i < Input.size()-1; i++){
            if(Input.get(i).equals("<frac>")){
                fracpos.add(i);
            }
        }
    }

    /**
     * Keeps pos when it is still in range and on a "<frac>" or "" entry. Otherwise pos moves to
     * the last fraction in the list, or to the last entry when there is none, and an empty Input
     * gets its slot back first. Example: ["<frac>","1","2","3","</frac>","&#43;",""] with pos 9
     * scans back from index 6 and stops at 0.
     */
    public void updatePos(){
        if(pos <= Input.size() - 1 && (Input.get(pos).equals("<frac>") || Input.get(pos).equals(""))){
            return;
        } else{
            pos = Input.size() - 1;
        }

        if (Input.size() == 0){
            Input.add("");
            pos = 0;
            return;
        }

        boolean flag = false;
        for (int i = pos; i >= 0; i--) {
            if (Input.get(i).equals("<frac>")) {
                pos = i;
                flag = true;
                break;
            }
        }
        if(!flag)
            pos = Input.size() - 1;
    }

    /**
     * Routes a digit into the selected part and renders. The whole part replaces a lone "0" rather
     * than appending, so leading zeros do not pile up. In a numerator or denominator the last
     * token decides: an empty part takes the digit, an open number is extended, an operator or "("
     * starts a new number, and "0" or "-0" has its zero replaced. With no part selected, or after
     * a ")", the digit is ignored.
     */
    public void input_digit(int pos, String digit){

        if(whole){
            if (Input.get(pos + 1).equals("0")){
                Input.set(pos + 1, digit);
            }else{
                Input.set(pos + 1, Input.get(pos + 1) + digit);
            }
        }else if(numerator){
            ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
            if(num.size() == 0){
                Input.set(pos + 2, digit);
                output();
            } else if(!isOperation(num.get(num.size()-1)) && !isBracket(num.get(num.size()-1)) && !num.get(num.size()-1).equals("0") && !num.get(num.size()-1).equals("-0")){
                num.set(num.size()-1, num.get(num.size()-1)
                        .concat(digit));
                StringBuffer buffer = new StringBuffer();
                for (String s : num) {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            } else if(isOperation(num.get(num.size()-1)) || num.get(num.size()-1).equals("&#40;")){
                num.add(digit);
                StringBuffer buffer = new StringBuffer();
                for (String s : num) {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            } else if(num.get(num.size()-1).equals("0") || num.get(num.size()-1).equals("-0")){
                // Example: "-0" with digit 7 becomes "-7"; replace swaps every '0', which in these
                // two tokens is the single zero.
                num.set(num.size()-1, num.get(num.size()-1).replace('0',digit.charAt(0)));
                StringBuffer buffer = new StringBuffer();
                for (String s : num) {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            }
        }else if(denominator){
            ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
            if(den.size() == 0){
                Input.set(pos + 3, digit);
                output();
            }else if(!isOperation(den.get(den.size()-1)) && !isBracket(den.get(den.size()-1)) && !den.get(den.size()-1).equals("0") && !den.get(den.size()-1).equals("-0")){
                den.set(den.size()-1, den.get(den.size()-1)
                        .concat(digit));
                StringBuffer buffer = new StringBuffer();
                for (String s : den) {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if(isOperation(den.get(den.size()-1)) || den.get(den.size()-1).equals("&#40;")){
                den.add(digit);
                StringBuffer buffer = new StringBuffer();
                for (String s : den) {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if(den.get(den.size()-1).equals("0") || den.get(den.size()-1).equals("-0")){
                den.set(den.size()-1, den.get(den.size()-1).replace('0',digit.charAt(0)));
                StringBuffer buffer = new StringBuffer();
                for (String s : den) {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }
        }
        // Renders once more, even when a branch above already rendered or nothing changed.
        output();
    }

    /**
     * Applies an operator key. At the expression level (whole selected or no part) it either
     * appends the operator and a new slot after a non-empty last fraction or a ")", or replaces
     * the operator next to the cursor; an operator right after another operator on the slot is
     * ignored. Inside a numerator or denominator it appends after a number or ")", or swaps the
     * operator that ends the part.
     */
    public void input_symbol(int pos, String operation){
        int size = Input.size();
        if (whole || (!numerator && !denominator)) {
            if (size > 1) {
                // A single fraction with no slot after it: an operator may follow it only when at
                // least one of its parts holds something.
                if (size == 5 && pos == 0) {
                    if(Input.get(pos).equals("<frac>")){
                        if(!(Input.get(pos+1).equals("") && Input.get(pos+2).equals("") && Input.get(pos+3).equals(""))){
                            Input.add(operation);
                            Input.add("");
                            this.pos=Input.size()-1;
                            reset_buttons();
                        }
                    }
                } else {
                    // On a fraction, the scan runs forward from its "</frac>": the first operator
                    // found before another fraction is replaced, and the cursor moves to the next
                    // fraction or slot after it. Example:
                    // ["<frac>","1","2","3","</frac>","&#43;","<frac>",…] with pos 0 and × sets
                    // index 5 to "&#215;" and pos to 6.
                    if (Input.get(pos).equals("<frac>")) {
                        for (int i = pos + 4; i < size; i++) {
                            if (Input.get(i).equals("<frac>")) {
                                break;
                            } else if (isOperation(Input.get(i))) {
                                Input.set(i, operation);
                                for (int j = i; j < size; j++) {
                                    if (Input.get(j).equals("<frac>") || Input.get(j).equals("")) {
                                        this.pos = j;
                                        break;
                                    }
                                }
                                break;
                            } else if (i == size - 1) {
                                // The scan reached the end without an operator: an empty fraction
                                // instead changes the closest operator at or before it, while a
                                // filled one gets the operator and a new slot appended.
                                if ((Input.get(pos + 1).equals("") && Input.get(pos + 2).equals("")) && Input.get(pos + 3).equals("")) {
                                    // the scan goes on after the replaced operation
                                    for (i = pos; i > 0; i--) {
                                        if (isOperation(Input.get(i))) {
                                            Input.set(i, operation);
                                            break;
                                        }
                                    }
                                }else {
                                    Input.add(operation);
                                    Input.add("");
                                    this.pos=Input.size()-1;
                                    reset_buttons();
                                    break;
                                }
                            }
                        }
                    } else {
                        // On the slot: after ")" the slot itself becomes the operator; right after
                        // "(" the operator before that bracket is changed instead, e.g.
                        // [frac,"&#43;","&#40;",""] with × turns "&#43;" into "&#215;".
                        if (Input.get(pos-1).equals("&#41;")) {
                            Input.set(this.pos, operation);
                            Input.add("");
                            this.pos=Input.size()-1;
                            reset_buttons();
                        } else if (Input.get(pos-1).equals("&#40;")) {
                            for (int i = pos; i > 0; i--) {
                                if (isOperation(Input.get(i))) {
                                    Input.set(i, operation);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
            output();
        } else if (numerator) {
            ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
            // A part may not start with an operator, and one may not follow "(" or a lone "-";
            // after a number or ")" it is appended.
            if(num.size() > 0 && !isOperation(num.get(num.size()-1)) && !num.get(num.size()-1).equals("&#40;") && !num.get(num.size()-1).equals("-")){
                num.add(operation);
                StringBuffer buffer = new StringBuffer();
                for (String s : num)
                {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            } else if(num.size() > 0 && isOperation(num.get(num.size()-1)) && !num.get(num.size()-1).equals(operation)){
                num.set(num.size()-1, operation);
                StringBuffer buffer = new StringBuffer();
                for (String s : num) {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            }else if(num.size() > 0 && num.get(num.size()-1).equals("-") && num.size() > 1){
                for(int i = num.size()-1; i >= 0; i--){
                    if(isOperation(num.get(i))){
                        if(!num.get(i).equals(operation)){
                            num.set(i, operation);
                            StringBuffer buffer = new StringBuffer();
                            for (String s : num) {
                                buffer.append(s);
                            }
                            Input.set(pos+2, buffer.toString());
                            output();
                        }
                        break;
                    }
                }
            }
        } else if (denominator) {
            ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
            if(den.size() > 0 && !isOperation(den.get(den.size()-1)) && !den.get(den.size()-1).equals("&#40;") && !den.get(den.size()-1).equals("-")){
                den.add(operation);
                StringBuffer buffer = new StringBuffer();
                for (String s : den)
                {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if(den.size() > 0 && isOperation(den.get(den.size()-1)) && !den.get(den.size()-1).equals(operation)){
                den.set(den.size()-1, operation);
                StringBuffer buffer = new StringBuffer();
                for (String s : den) {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if(den.size() > 0 && den.get(den.size()-1).equals("-") && den.size() > 1){
                for(int i = den.size()-1; i >= 0; i--){
                    if(isOperation(den.get(i))){
                        if(!den.get(i).equals(operation)){
                            den.set(i, operation);
                            StringBuffer buffer = new StringBuffer();
                            for (String s : den) {
                                buffer.append(s);
                            }
                            Input.set(pos+3, buffer.toString());
                            output();
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Applies a bracket key. ")" is refused with a toast unless more "(" than ")" are present in
     * the list being edited: the whole Input at the expression level, or the tokens of the
     * selected part. At the expression level an empty fraction that ends the list can be turned
     * into "(" when it is the only entry or follows an operator.
     */
    public void input_bracket(int pos, String bracket){
        int size = Input.size();
        if (whole || (!numerator && !denominator)){
            int count_open = 0, count_close = 0;
            for(int i = 0; i < size; i++){
                if(Input.get(i).equals("&#40;")){
                    count_open++;
                }else if(Input.get(i).equals("&#41;")){
                    count_close++;
                }
            }

            // An empty list also fails this check, since 0 closes against 0 opens already refuses
            // ")".
            if(count_close >= count_open && bracket.equals("&#41;")) {
                Toast.makeText(getApplicationContext(),"Can't input bracket!",Toast.LENGTH_SHORT).show();
                return;
            }
            if (size > 1) {
                // A lone empty fraction becomes "(" plus a new slot: the list turns into
                // ["&#40;",""] with pos 1.
                if (pos == 0 && size == 5) {
                    if (bracket.equals("&#40;") && (Input.get(this.pos).equals("<frac>") && Input.get(this.pos+1).equals("") && Input.get(this.pos+2).equals("") && Input.get(this.pos+3).equals(""))) {
                        Input.remove(this.pos+4);
                        Input.remove(this.pos+3);
                        Input.remove(this.pos+2);
                        Input.remove(this.pos+1);
                        Input.set(this.pos, bracket);
                        updateFracPos();
                        Input.add("");
                        this.pos++;
                        reset_buttons();
                    }
                } else if (pos >= 1) {
                    // ")" and a new slot are appended; pos + 6 is that slot when the fraction's
                    // five entries end the list. Example: ["&#40;","<frac>",…,"</frac>"] with pos
                    // 1 gets ")" at 6 and pos 7.
                    if (bracket.equals("&#41;") && (Input.get(pos).equals("<frac>"))) {
                        Input.add(bracket);
                        Input.add("");
                        this.pos += 6;
                        reset_buttons();
                    } else if (bracket.equals("&#41;") && (Input.get(pos-1).equals("&#40;") || Input.get(pos-1).equals("&#41;"))) {
                        Input.set(this.pos, bracket);
                        Input.add("");
                        this.pos++;
                        reset_buttons();
                    } else if (bracket.equals("&#40;") && !Input.get(pos-1).equals("&#41;") && !Input.get(pos).equals("<frac>")){
                        Input.set(this.pos, bracket);
                        Input.add("");
                        this.pos++;
                        reset_buttons();
                    } else if(bracket.equals("&#40;") && (isOperation(Input.get(pos-1)))) {
                        // The fraction must be the last five entries and empty; it is then
                        // replaced by "(" as at the start of the list.
                        if ((this.pos + 5) == size && (Input.get(this.pos).equals("<frac>") && Input.get(this.pos + 1).equals("") && Input.get(this.pos + 2).equals("") && Input.get(this.pos + 3).equals(""))) {
                            Input.remove(this.pos + 4);
                            Input.remove(this.pos + 3);
                            Input.remove(this.pos + 2);
                            Input.remove(this.pos + 1);
                            Input.set(this.pos, bracket);
                            updateFracPos();
                            Input.add("");
                            this.pos++;
                            reset_buttons();
                        }
                    }
                }
            } else {
                // Only the slot exists: "(" takes it and a new slot follows.
                if (bracket.equals("&#40;")) {
                    Input.set(this.pos, bracket);
                    Input.add("");
                    this.pos++;
                    reset_buttons();
                }
            }
            output();
        }else if (numerator) {
            ArrayList<String> num = new ArrayList<String>(str2arrlst(Input.get(pos + 2)));
            int count_open = 0, count_close = 0;
            for(int i = 0; i < num.size(); i++){
                if(num.get(i).equals("&#40;")){
                    count_open++;
                }else if(num.get(i).equals("&#41;")){
                    count_close++;
                }
            }

            // On the ")" path this check also returns for an empty token list, which keeps
            // num.get(num.size()-1) below from running on an empty list.
            if(count_close >= count_open && bracket.equals("&#41;")) {
                Toast.makeText(getApplicationContext(),"Can't input bracket!",Toast.LENGTH_SHORT).show();
                return;
            }

            // ")" follows anything but an operator; "(" only starts an empty part or follows an
            // operator.
            if (bracket.equals("&#41;") && !isOperation(num.get(num.size()-1))) {
                num.add(bracket);
                StringBuffer buffer = new StringBuffer();
                for (String s : num)
                {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            }else if (num.size() > 0 && bracket.equals("&#40;") && isOperation(num.get(num.size()-1))) {
                num.add(bracket);
                StringBuffer buffer = new StringBuffer();
                for (String s : num)
                {
                    buffer.append(s);
                }
                Input.set(pos + 2, buffer.toString());
                output();
            }else if (num.size() == 0 && bracket.equals("&#40;")){
                Input.set(pos + 2, bracket);
                output();
            }
        } else if (denominator) {
            ArrayList<String> den = new ArrayList<String>(str2arrlst(Input.get(pos + 3)));
            int count_openD = 0, count_closeD = 0;
            for(int i = 0; i < den.size(); i++){
                if(den.get(i).equals("&#40;")){
                    count_openD++;
                }else if(den.get(i).equals("&#41;")){
                    count_closeD++;
                }
            }

            if(count_closeD >= count_openD && bracket.equals("&#41;")) {
                Toast.makeText(getApplicationContext(),"Can't input bracket!",Toast.LENGTH_SHORT).show();
                return;
            }

            if (bracket.equals("&#41;") && !isOperation(den.get(den.size()-1))) {
                den.add(bracket);
                StringBuffer buffer = new StringBuffer();
                for (String s : den)
                {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if (den.size() > 0 && bracket.equals("&#40;") && isOperation(den.get(den.size()-1))) {
                den.add(bracket);
                StringBuffer buffer = new StringBuffer();
                for (String s : den)
                {
                    buffer.append(s);
                }
                Input.set(pos + 3, buffer.toString());
                output();
            }else if (den.size() == 0 && bracket.equals("&#40;")){
                Input.set(pos + 3, bracket);
                output();
            }
        }
    }

    /**
     * Rebuilds the page from Input. Fractions get numbered clickable spans with scripts, operator
     * and bracket entities are written as they are, and the trailing slot, when not solved, gets
     * its own clickable span. count_frac restarts so numbering begins at 1 on each render.
     */
    public  void output(){
        // check_input can call remove_frac, which calls output() itself; that nested render
        // happens before this call resets InputDisp and builds its own page.
        check_input();
        count_frac = 0;
        int size = Input.size();
        InputDisp = "";

        InputDisp += "<!DOCTYPE html>";
        InputDisp += "<html>";
        InputDisp += "<head>";
        InputDisp += "<style>";
        InputDisp += css;
        InputDisp += "</style>";
        InputDisp += "</head>";
        InputDisp += "<body>";

        // Entries that are none of these kinds, such as an empty entry that is not last, write
        // nothing.
        for (int i = 0; i < size; i++){
            if(Input.get(i).equals("<frac>")){
                output_frac(i);
                // together with the loop step this moves past the fraction's five elements
                i += 4;
            } else if(Input.get(i).equals("&#43;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("&#8722;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("&#215;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("&#247;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("&#40;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("&#41;")){
                output_symbol(Input.get(i));
            } else if(Input.get(i).equals("") && i == size - 1 && !isSolved){
                count_frac++;
                InputDisp += "<span class=\"mainNumber\" id=\"num"+count_frac+"\" onclick=\"clc"+count_frac+"()\">";
                InputDisp += "&#8201;";
                InputDisp += "</span>";
                InputDisp += "<script>";
                InputDisp += "var num"+count_frac+"= document.getElementById(\"num"+count_frac+"\");";
                InputDisp += "function clc"+count_frac+"() {";
                InputDisp += "frac.performClick(\""+count_frac+"\");";
                InputDisp += "var numbers = document.getElementsByClassName(\"mainNumber\");";
                InputDisp += "var fracs = document.getElementsByClassName(\"frac\");";
                InputDisp += "for (var i = 0; i < numbers.length; i++) {";
                InputDisp += "numbers[i].style.color = \"\"; }";
                InputDisp += "for (var i = 0; i < fracs.length; i++) {";
                InputDisp += "fracs[i].style.color = \"\"; }";
                InputDisp += "num"+count_frac+"."+"style.color = \'" + colorAccentHEX +"\'; }";
                InputDisp += "</script>";
            }
        }
        // "=" and the answer are laid out like a fraction: result entry 1 as the large whole part
        // and entry 2 over entry 3 in a frac span, with a zero-width space written for an empty
        // numerator so the bar keeps its place.
        if(isSolved) {
            InputDisp += "&#61;";
            InputDisp += "<span class=\"mainNumber\" >";
            InputDisp += result.get(1);
            InputDisp += "</span>";
            InputDisp += "<span class=\"frac\" >";
            InputDisp += "<sup>";
            if(result.get(2).equals(""))
                InputDisp += "&#8203;"; else
            InputDisp += result.get(2);
            InputDisp += "</sup>";
            InputDisp += "<span>";
            InputDisp += "</span>";
            InputDisp += "<sub>";
            InputDisp += result.get(3);
            InputDisp += "</sub>";
            InputDisp += "</span>";
        }
        InputDisp+="</body>";
        InputDisp+="</html>";

        // The page has to be loaded on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread runs this at once when already on the UI thread, as the key
                // handlers are. The page is passed as data with an empty base URL.
                webview.loadDataWithBaseURL("", InputDisp, "text/html", "UTF-8", null);
            }
        });
    }

    public void output_symbol(String str){
        InputDisp += str;
    }

    /**
     * Writes one fraction: the whole part as a large mainNumber span and numerator over
     * denominator in a frac span, both calling the same clc function. The parameter pos is the
     * fraction's own index and shadows the cursor field.
     */
    public void output_frac(int pos){
        count_frac++;
        InputDisp += "<span class=\"mainNumber\" id=\"num"+count_frac+"\" onclick=\"clc"+count_frac+"()\">";
        InputDisp += Input.get(pos + 1);
        InputDisp += "</span>";
        InputDisp += "<span class=\"frac\" id=\"frac"+count_frac+"\" onclick=\"clc"+count_frac+"()\">";
        InputDisp += "<sup>";
        // An empty numerator becomes a zero-width space so the sup block keeps a line's height and
        // the bar stays in place.
        if(Input.get(pos + 2).equals(""))
            InputDisp += "&#8203;";
        else
            InputDisp += Input.get(pos + 2);
        InputDisp += "</sup>";
        InputDisp += "<span>";
        InputDisp += "</span>";
        InputDisp += "<sub>";
        InputDisp += Input.get(pos + 3);
        InputDisp += "</sub>";
        InputDisp += "</span>";
        script();
        // The fraction at the cursor is coloured with the accent as soon as the page loads.
        if (pos == this.pos)
        {
            InputDisp += "<script>";
            InputDisp += "var frac"+count_frac+"= document.getElementById(\"frac"+count_frac+"\");";
            InputDisp += "var num"+count_frac+"= document.getElementById(\"num"+count_frac+"\");";
            InputDisp += "frac"+count_frac+".style.color = " + "'" +colorAccentHEX + "';";
            InputDisp += "num"+count_frac+".style.color = " + "'" + colorAccentHEX + "';";
            InputDisp += "</script>";
        }
    }

    /**
     * Emits the clc function for the current count_frac. It reports the number through the bridge,
     * resets every mainNumber and frac element to the theme text colour and colours this fraction
     * with the accent, so the highlight moves at once; the bridge's render then replaces the page.
     */
    public void script (){
        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = getTheme();
        currentTheme.resolveAttribute(R.attr.textcolor_main, typedValue, true);
        // Same alpha-masked "#RRGGBB" format as in css().
        String textColor = String.format("#%06X", 0xFFFFFF & typedValue.data);
        InputDisp += "<script>";
        InputDisp += "var frac"+count_frac+"= document.getElementById(\"frac"+count_frac+"\");";
        InputDisp += "var num"+count_frac+"= document.getElementById(\"num"+count_frac+"\");";
        InputDisp += "function clc"+count_frac+"() {";
        InputDisp += "frac.performClick(\""+count_frac+"\");";
        InputDisp += "var numbers = document.getElementsByClassName(\"mainNumber\");";
        InputDisp += "var fracs = document.getElementsByClassName(\"frac\");";
        InputDisp += "for (var i = 0; i < numbers.length; i++) {";
        InputDisp += "numbers[i].style.color = " + "'" + textColor +"\'; }";
        InputDisp += "for (var i = 0; i < fracs.length; i++) {";
        InputDisp += "fracs[i].style.color = " + "'" +textColor+ "\'; }";
        InputDisp += "frac"+count_frac+"."+"style.color = \'" + colorAccentHEX +"\';";
        InputDisp += "num"+count_frac+"."+"style.color = \'" + colorAccentHEX +"\'; }";
        InputDisp += "</script>";
    }

    /**
     * Deselects all three parts and animates the part keys back to the plain text colour.
     */
    public void reset_buttons(){
        whole = false;
        numerator = false;
        denominator = false;
        updateButtons();
    }

    /**
     * Only the four operator entities count; brackets are checked by isBracket.
     */
    public Boolean isOperation(String str){
        return (str.equals("&#43;") || str.equals("&#8722;") || str.equals("&#215;") || str.equals("&#247;"));
    }

    /**
     * Keeps Input in shape before rendering. A last entry that is neither "</frac>" nor "" gets a
     * new slot appended. Then every fraction with all three parts empty, except the one at the
     * cursor, is removed, and the scan restarts because removal shifts indices. A list ending in
     * "</frac>" is left without a slot; the operator and bracket keys append after such a
     * fraction.
     */
    public void check_input(){
        int size = Input.size() - 1;
        if(!(Input.get(size).equals("</frac>") || Input.get(size).equals(""))){
            Input.add("");
            // Example: a list ending in ")" at index 6 gains "" at index 7; a cursor at 6 moves to
            // 7, and any other cursor stays.
            if (pos == size) {
                pos++;
            }
        }
        size = Input.size() - 1;
        for (int i = 0; i <= size; i++) {
            if(Input.get(i).equals("<frac>")){
                if(pos != i && Input.get(i+1).equals("") && Input.get(i+2).equals("") && Input.get(i+3).equals("")){
                    remove_frac(i, size);
                    size = Input.size() - 1;
                    // restart the scan from the first element
                    i = -1;
                }
            }
        }
    }

    public boolean isBracket(String str){
        return (str.equals("&#40;") || str.equals("&#41;"));
    }

    /**
     * Only ASCII '0' to '9' count.
     */
    public boolean isDigit(char chr){
        switch (chr) {
            case '1': return true;
            case '2': return true;
            case '3': return true;
            case '4': return true;
            case '5': return true;
            case '6': return true;
            case '7': return true;
            case '8': return true;
            case '9': return true;
            case '0': return true;
        }
        return false;
    }

    public boolean isMinus(char chr){
        return (chr == '-');
    }

    public boolean isPoint(char chr){
        return (chr == '.');
    }

    /**
     * Splits a part's string into tokens. Each "&...;" entity is one token, and each run of digits
     * and points, optionally led by '-', is one number. Example: "12&#215;-3.5" gives ["12",
     * "&#215;", "-3.5"]. Any other character is dropped.
     */
    public ArrayList<String> str2arrlst(String str){
        ArrayList<String> arrList = new ArrayList<String>();
        boolean isEntity = false;
        boolean digitPrevious = false;
        for (int i = 0; i < str.length(); i++){
            // '&' opens a new entity token whatever came before, closing any number in progress;
            // the characters up to ';' are joined to it.
            if(str.charAt(i) == '&'){
                arrList.add("&");
                digitPrevious = false;
                isEntity = true;
            }else if(isEntity && str.charAt(i) != ';'){
                arrList.set(arrList.size()-1, arrList.get(arrList.size()-1) + str.charAt(i));
            }else if(isEntity && str.charAt(i) == ';'){
                arrList.set(arrList.size() - 1,  arrList.get(arrList.size()-1)+  ";");
                isEntity = false;
                digitPrevious = false;
            }else if(!digitPrevious && (isDigit(str.charAt(i)) || isPoint(str.charAt(i)) || isMinus(str.charAt(i)))){
                arrList.add(""+str.charAt(i));
                isEntity = false;
                digitPrevious = true;
            }else if(digitPrevious && (isDigit(str.charAt(i)) || isPoint(str.charAt(i)))){
                arrList.set(arrList.size()-1, arrList.get(arrList.size()-1) +  str.charAt(i));
            }
        }
        // Each token is logged under "Str ".
        for (int i = 0; i < arrList.size(); i++){
            Log.i("Str ", arrList.get(i));
        }
        return arrList;
    }

    /**
     * Each part key animates from its current text colour to the accent when its flag is set,
     * otherwise to the theme's textcolor_main, so a quick second press continues from wherever the
     * last animation stopped.
     */
    private void updateButtons() {
        int colorWhole = ButtonWhole.getTextColors().getDefaultColor();
        int colorNumerator = ButtonNumerator.getTextColors().getDefaultColor();
        int colorDenominator = ButtonDenominator.getTextColors().getDefaultColor();

        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = getTheme();
        currentTheme.resolveAttribute(R.attr.textcolor_main, typedValue, true);
        int colorDef = typedValue.data;

        if (!whole) {
            colorAnimation(colorWhole, colorDef, ButtonWhole);
        } else {
            colorAnimation(colorWhole, ColorAccent, ButtonWhole);
        }

        if (!numerator) {
            colorAnimation(colorNumerator, colorDef, ButtonNumerator);
        } else {
            colorAnimation(colorNumerator, ColorAccent, ButtonNumerator);
        }

        if (!denominator) {
            colorAnimation(colorDenominator, colorDef, ButtonDenominator);
        } else {
            colorAnimation(colorDenominator, ColorAccent, ButtonDenominator);
        }
    }

    /**
     * Runs a 250 ms ARGB blend. setTextColor is posted to the UI thread.
     */
    private void colorAnimation(int start, int end, SquareButton btn){
        // ofInt animates the raw int, and ArgbEvaluator blends each colour channel, so the colour
        // fades smoothly instead of counting through integer values.
        final ValueAnimator animationColor = ObjectAnimator.ofInt(start, end);
        animationColor.setDuration(250);
        animationColor.setEvaluator(new ArgbEvaluator());
        animationColor.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btn.setTextColor((Integer) animation.getAnimatedValue());
                    }
                });
            }
        });
        animationColor.start();
    }

    /**
     * Rereads theme, accent and language. The accent is applied to the settings, rate, help and
     * clear keys at once. A changed theme, accent or language finishes this activity and starts it
     * again with its own Intent, so onCreate rebuilds everything with the new values.
     */
    @Override
    public void onResume(){
        super.onResume();

        int theme1 = sharedPref.getInt("Theme", R.style.AppLight);

        // The accent in use before rereading, compared below.
        int colorAccent1 = ColorAccent;

        colorAccent = sharedPref.getString("ColorAccent", "1");
        updateColorAccent();
        colorAccentHEX = String.format("#%06X", 0xFFFFFF & ColorAccent);

        buttonSettings.setForegroundTintList(ColorStateList.valueOf(ColorAccent));
        buttonRate.setForegroundTintList(ColorStateList.valueOf(ColorAccent));
        buttonc.setTextColor(ColorStateList.valueOf(ColorAccent));
        buttonHelp.setForegroundTintList(ColorStateList.valueOf(ColorAccent));

        if(theme1 != theme || colorAccent1 != ColorAccent){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }

        String languageSave1 = sharedPref.getString("Language", languageSave);
        if(!languageSave1.equals(languageSave)){
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    }

    /**
     * Maps "2" to "15" onto color2 to color15; "1" and any other value fall through to color1.
     */
    void updateColorAccent(){
        switch (colorAccent) {
            case "2":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color2);
                break;
            case "3":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color3);
                break;
            case "4":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color4);
                break;
            case "5":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color5);
                break;
            case "6":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color6);
                break;
            case "7":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color7);
                break;
            case "8":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color8);
                break;
            case "9":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color9);
                break;
            case "10":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color10);
                break;
            case "11":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color11);
                break;
            case "12":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color12);
                break;
            case "13":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color13);
                break;
            case "14":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color14);
                break;
            case "15":
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color15);
                break;
            default:
                ColorAccent = ContextCompat.getColor(getApplicationContext(), R.color.color1);
                break;
        }
    }

    /**
     * Loads a page that carries only the stylesheet, so the background and text colours apply
     * before anything is typed.
     */
    void loadWebView(){
        InputDisp = "";

        InputDisp += "<!DOCTYPE html>";
        InputDisp += "<html>";
        InputDisp += "<head>";
        InputDisp += "<style>";
        InputDisp += css;
        InputDisp += "</style>";
        InputDisp += "</head>";
        InputDisp += "<body>";
        InputDisp+="</body>";
        InputDisp+="</html>";

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webview.loadDataWithBaseURL("", InputDisp, "text/html", "UTF-8", null);
            }
        });
    }

    /**
     * Builds the stylesheet from theme attributes and integer resources, with colours written as
     * "#RRGGBB" and alpha masked off. A frac span is a half-size inline-block whose sup is a block
     * with a bottom border as the fraction bar and whose sub sits below it; the empty span between
     * them is hidden.
     */
    public void css (){

        TypedValue typedValue = new TypedValue();
        Resources.Theme currentTheme = getTheme();
        currentTheme.resolveAttribute(R.attr.cardview_background, typedValue, true);
        String colorBackground = String.format("#%06X", 0xFFFFFF & typedValue.data);
        currentTheme.resolveAttribute(R.attr.textcolor_main, typedValue, true);
        String textColor = String.format("#%06X", 0xFFFFFF & typedValue.data);

        css = "body {";
        css += "font-family: Arial;";
        css += "font-size: "+getResources().getInteger(R.integer.Input_maintextsize)+"px;";
        css += "white-space: nowrap;";
        css += "background-color:" + colorBackground +";";
        css += "color:" + textColor  +";";
        css += "}";

        css += "span.frac {" +
                "font: inherit;" +
                "display: inline-block;" +
                "font-size: 50%;" +
                "text-align: center;" +
                "vertical-align: top;" +
                "font-weight: bold;" +
                "}";

        css += "span.frac > sup {" +
                "display: block;" +
                "border-bottom: 3px solid;" +
                "font: inherit;" +
                "}";

        css += "span.frac > span {" +
                "display: none;" +
                "}";

        css += "span.frac > sub {" +
                "display: block;" +
                "font: inherit;" +
                "}";

        css += "p.fraction {" +
                "width:fit-content;" +
                "height:fit-content;" +
                "}";
        css += "span.mainNumber {" +
                "font-size: "+getResources().getInteger(R.integer.Input_maintextsize)+"px;" +
                "}";
        // numOp uses the accent colour, so colorAccentHEX must be set before css() runs.
        css += "span.numOp{" +
                "font-size: "+getResources().getInteger(R.integer.Input_numoptextsize)+"px;" +
                "font-weight: bold;" +
                "vertical-align: middle;" +
                "color: " + colorAccentHEX + ";" +
                "}";



    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped through LocaleChange.onAttach with the language of the
        // device's system configuration.
        super.attachBaseContext(LocaleChange.onAttach(newBase, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage()));
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // The incoming configuration is overwritten with the base context's, keeping only its
        // uiMode. The setup from attachBaseContext therefore survives, while the night-mode bits
        // still come from the override.
        if (overrideConfiguration != null) {
            int uiMode = overrideConfiguration.uiMode;

            overrideConfiguration.setTo(getBaseContext().getResources().getConfiguration());

            overrideConfiguration.uiMode = uiMode;
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }
}
