/*
 * Drives the calculator through its keys with App.type. It checks either the display text that
 * App.display derives from the web view page or, for rejected input, the latest toast. Each test
 * gets a fresh activity from launch(). Inside a test, "c" clears between cases, so one activity
 * serves a whole table.
 */
package com.telvoro.fractioncalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvoro.fractioncalculator.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalculatorTest {
    MainActivity activity;

    @Before
    public void launch() {
        activity = App.launch().get();
    }

    @Test
    public void keysEnterAnExpressionAndEqualsDrawsItsAnswer() {
        // w, n and d choose the whole, numerator or denominator part of the current fraction
        // before its digits, so n1d2 enters 1/2.
        App.type(activity, "n1d2d+n1d3");
        assertEquals("1/2+1/3", App.display(activity));
        App.type(activity, "=");
        assertEquals("1/2+1/3=5/6", App.display(activity));
    }

    @Test
    public void tappingAFractionSelectsAndHighlightsIt() throws Exception {
        App.type(activity, "n1d2d+n1d3d");
        App.tapFraction(activity, 1);
        // The selection is checked in the page's script, which colours the element of the fraction
        // numbered 1.
        assertTrue(App.page(activity.findViewById(R.id.webview)).contains("frac1.style.color = '#3F51B5'"));
        App.type(activity, "n5");
        // Typing into the selected numerator appends a digit: 1 becomes 15, so the display reads
        // 15/2+1/3.
        assertEquals("15/2+1/3", App.display(activity));

        // A "(" that takes the place of an empty fraction leaves the numbering right.
        App.type(activity, "cw1+w(w2");
        App.tapFraction(activity, 2);
        App.type(activity, "w3");
        // Fraction 2 is the one after "(". A 3 typed into its whole part follows the 2 already
        // there, giving 23.
        assertEquals("1+(23", App.display(activity));
    }

    @Test
    public void deleteRemovesADigitThenTheFractionWithItsOperator() throws Exception {
        App.type(activity, "n12d3d+w4");
        App.tapFraction(activity, 1);
        // The delete removes the last numerator digit, so 12/3 becomes 1/3.
        App.type(activity, "n<");
        assertEquals("1/3+4", App.display(activity));
        // The second delete empties the numerator, and then the first fraction goes together with
        // the + after it, leaving 4.
        App.type(activity, "n<");
        assertEquals("4", App.display(activity));
    }

    @Test
    public void clearLeavesOneEmptySlot() {
        App.type(activity, "w2+w3=c");
        assertEquals("", App.display(activity));
        App.type(activity, "w5=");
        // After a clear, = on a lone whole number still shows the expression, then =, then the
        // answer.
        assertEquals("5=5", App.display(activity));
    }

    @Test
    public void badInputGivesItsToast() {
        // Each row pairs keys with the toast they must raise. The keys also serve as the assertion
        // message, so a failing row names itself.
        String[][] cases = {
                {"=", "Empty input!"},
                {"n1=", "Wrong fraction!"},
                {"n1d0=", "Division by zero!"},
                {"n0d1-1=", "Division by zero!"},
                {"w1+()=", "Empty brackets!"},
                {"w1+(w2=", "Unequal number of brackets!"},
                {"w1+=", "Wrong expression!"},
                {")", "Can't input bracket!"}};
        for (String[] c : cases) {
            // The reset keeps a toast from an earlier row from passing this row.
            ShadowToast.reset();
            App.type(activity, "c" + c[0]);
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void answersOfTheMixedNegativeDecimalAndZeroBranches() {
        // Each row pairs keys with the expected answer. For example, in w2n1d3~w+w1 the ~ makes 2
        // 1/3 negative, and −2 1/3 + 1 = −1 1/3. In n(1+2)*2d3 the numerator holds an expression
        // worth 6, and 6/3 = 2.
        String[][] cases = {
                {"w1n3d4w*w1n1d3=", "2 1/3"},
                {"w2n1d2w-w5=", "-2 1/2"},
                {"n1d2d-n3d4=", "-1/4"},
                {"w2n1d3~w+w1=", "-1 1/3"},
                {"w0.2w-w1n1d3=", "-1 2/15"},
                {"n1.5d2.5=", "3/5"},
                {"n(1+2)*2d3=", "2"},
                {"n0d5=", "0"},
                {"n1/2*4d1=", "2"},
                {"n(1/2)/(1/3)d1=", "1 1/2"},
                {"n1d2~=", "-1/2"}};
        for (String[] c : cases) {
            App.type(activity, "c" + c[0]);
            String display = App.display(activity);
            // Only the text after the first = is compared, so the echoed expression does not
            // matter.
            assertEquals(c[0], c[1], display.substring(display.indexOf('=') + 1));
        }
    }
}
