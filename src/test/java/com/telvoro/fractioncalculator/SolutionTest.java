/*
 * Checks the rows of the solution screen. The solution key starts Solution from the calculator,
 * and each row's web view page is turned into text by App.text, so a row reads like "=5/6*6".
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.telvoro.fractioncalculator.activities.MainActivity;
import com.telvoro.fractioncalculator.activities.Solution;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SolutionTest {

    /** Enters the keys, taps the solution key and returns the rows of the screen it opens. */
    static List<String> solution(String keys) {
        MainActivity activity = App.launch().get();
        App.type(activity, keys);
        App.tap(activity, R.id.buttonSolution);
        Solution solution = App.follow(activity, Solution.class);
        RecyclerView rows = solution.findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        // getChildCount counts only the rows the RecyclerView has laid out, not every item in the
        // adapter.
        for (int i = 0; i < rows.getChildCount(); i++) texts.add(App.text(App.page((WebView) rows.getChildAt(i))));
        return texts;
    }

    @Test
    public void solutionKeyListsEachOperationThenTheAnswer() {
        List<String> rows = solution("w1n2d3w+n3d4d*w2");
        // × goes first: 3/4*2 becomes 1 1/2. Then 1 2/3 + 1 1/2 = 3 1/6.
        assertEquals(List.of("1 2/3+3/4*2", "=1 2/3+1 1/2", "=3 1/6"), rows);
    }

    @Test
    public void bracketsGoFirstAndAreDroppedAroundOneFraction() {
        // The bracket group is solved first, 1/2+1/3 = 5/6. The brackets around that single
        // fraction are dropped, and then 5/6*6 = 5.
        assertEquals(List.of("(1/2+1/3)*6", "=5/6*6", "=5"), solution("(n1d2d+n1d3d)*w6"));
        // A single fraction gets the answer that the = key shows.
        assertEquals(List.of("4/8", "=1/2"), solution("n4d8"));
    }
}
