package com.telvoro.fractioncalculator.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.ConfigurationCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvoro.fractioncalculator.LocaleChange;
import com.telvoro.fractioncalculator.R;
import com.telvoro.fractioncalculator.RVAdapter;
import com.telvoro.fractioncalculator.SolverMain;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows how the expression handed over under "Input" is solved, one HTML page per row: the
 * expression as entered, then the expression after each operation in the order of evaluation,
 * and last the answer that the = key shows.
 */
public class Solution extends AppCompatActivity {

    SharedPreferences sharedPref;
    int theme;
    String css;
    ArrayList<String> steps = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        theme = sharedPref.getInt("Theme", R.style.AppLight);
        setTheme(theme);
        setContentView(R.layout.activity_solution);
        css();

        ArrayList<String> Input = (ArrayList<String>) getIntent().getSerializableExtra("Input");
        ArrayList<String> expr = new ArrayList<>(Input);
        // The empty slot after the last element is not part of the expression.
        if (expr.get(expr.size() - 1).equals("")) expr.remove(expr.size() - 1);
        steps.add(page(expr, false));
        int op = nextOperation(expr);
        while (op >= 0) {
            // The operation and its two fractions, 11 elements, become SolverMain's result block.
            SolverMain solver = new SolverMain(this, new ArrayList<>(expr.subList(op - 5, op + 6)));
            if (!solver.solve()) break;
            expr.subList(op - 5, op + 6).clear();
            expr.addAll(op - 5, solver.result);
            op = nextOperation(expr);
            steps.add(page(expr, true));
        }
        SolverMain solver = new SolverMain(this, Input);
        if (solver.solve() && !solver.result.equals(expr)) {
            steps.add(page(solver.result, true));
        }

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RVAdapter(steps));
    }

    /**
     * The index of the next operation: in the innermost bracket group (the last "(" before the
     * first ")"), the leftmost × or ÷, else the leftmost + or −; -1 when none is left. Brackets
     * around a single fraction are dropped on the way.
     */
    int nextOperation(ArrayList<String> expr) {
        while (true) {
            int start = -1, end = expr.size();
            for (int i = 0; i < expr.size(); i++) {
                if (expr.get(i).equals("<frac>")) i += 4;
                else if (expr.get(i).equals("&#40;")) start = i;
                else if (expr.get(i).equals("&#41;")) {
                    end = i;
                    break;
                }
            }
            if (end < expr.size() && end - start == 6) {
                expr.remove(end);
                expr.remove(start);
                continue;
            }
            int op = -1;
            for (int i = start + 1; i < end; i++) {
                if (expr.get(i).equals("<frac>")) i += 4;
                else if (expr.get(i).equals("&#215;") || expr.get(i).equals("&#247;")) return i;
                else if (op < 0 && (expr.get(i).equals("&#43;") || expr.get(i).equals("&#8722;"))) op = i;
            }
            return op;
        }
    }

    /**
     * One row: "=" after the first one, then the expression with each fraction drawn as on the
     * main display, whole part first, then numerator over denominator.
     */
    String page(List<String> expr, boolean equals) {
        String html = "<!DOCTYPE html><html><head><style>" + css + "</style></head><body>";
        if (equals) html += "&#61;";
        for (int i = 0; i < expr.size(); i++) {
            if (expr.get(i).equals("<frac>")) {
                // SolverMain marks a negative proper fraction with a lone "-" as its whole part.
                html += expr.get(i + 1).equals("-") ? "&#8722;" : expr.get(i + 1);
                if (!expr.get(i + 2).equals("")) {
                    html += "<span class=\"frac\"><sup>" + expr.get(i + 2) + "</sup><sub>" + expr.get(i + 3) + "</sub></span>";
                }
                i += 4;
            } else {
                html += expr.get(i);
            }
        }
        return html + "</body></html>";
    }

    /**
     * The page style, in the theme's text and background colours.
     */
    void css() {
        TypedValue typedValue = new TypedValue();
        getTheme().resolveAttribute(R.attr.textcolor_main, typedValue, true);
        String textColor = String.format("#%06X", 0xFFFFFF & typedValue.data);
        getTheme().resolveAttribute(R.attr.cardview_background, typedValue, true);
        String colorBackground = String.format("#%06X", 0xFFFFFF & typedValue.data);
        css = "body{font-family:Arial;font-size:" + getResources().getInteger(R.integer.Input_maintextsize) + "px;"
                + "white-space:nowrap;color:" + textColor + ";background-color:" + colorBackground + ";}"
                + "span.frac{display:inline-block;font-size:50%;text-align:center;vertical-align:top;font-weight:bold;}"
                + "span.frac>sup{display:block;border-bottom:3px solid;}span.frac>sub{display:block;}";
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleChange.onAttach(newBase, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage()));
    }
}
