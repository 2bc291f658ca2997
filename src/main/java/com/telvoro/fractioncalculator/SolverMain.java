/*
 * Evaluates an expression held as a token list in which each operand is a five-token fraction
 * (<frac>, whole, numerator, denominator, </frac>) and operators and brackets are "&#...;" entity
 * strings. A numerator or denominator string may itself contain arithmetic. solve validates the
 * input, then rewrites each numerator and denominator as a reduced integer pair through solve_part
 * and solve_part_expr. It turns the top-level tokens into reverse Polish with shunting_yard and
 * runs them in calc_polish, using result as a stack on which calc_frac replaces two fractions with
 * one. simplify_frac then puts the answer into display form, and each false return along the way
 * follows a Toast.
 */
package com.telvoro.fractioncalculator;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;

/**
 * A fraction's whole slot may hold "-" instead of a number. That marks a negative fraction with no
 * whole part, with the numerator written without its minus. simplify_frac produces this form and
 * calc_frac turns it back into a signed numerator. In a mixed number, calc_frac and simplify_frac
 * read the sign as the product of the signs of the whole and the numerator.
 */
public class SolverMain {
    /**
     * Used only to reach the application context and the string resources for Toast messages.
     */
    private Activity activity;
    /**
     * A copy of the caller's list. solve_numer_denom overwrites numerator and denominator entries
     * in it, so a second solve call sees the reduced values, not the strings first given.
     */
    private ArrayList<String> InputForSolve;
    /**
     * Output of shunting_yard: fractions are copied as unchanged five-token runs, and operators
     * follow in the order they must be applied.
     */
    private ArrayList<String> Polish = new ArrayList<>();
    /**
     * Working tokens of the numerator or denominator string that solve_part is reducing; replaced
     * at the start of each call.
     */
    private ArrayList<String> Solve_part = new ArrayList<>();
    /**
     * The bracket-free token run that solve_part hands to solve_part_expr, which reduces it in
     * place.
     */
    private ArrayList<String> forSolve_part = new ArrayList<>();
    /**
     * Stack of five-token fractions while calc_polish runs; after a successful solve it holds the
     * single answer fraction.
     */
    public ArrayList<String> result = new ArrayList<>();
    /**
     * solve sets it only to true, on success; no method here sets it back.
     */
    public boolean isSolved;
    /**
     * Collects the denominator of the value that solve_part returns for one numerator or
     * denominator string. It must be reset to 1 before each solve_part call.
     */
    private BigDecimal factor;
    /**
     * Keeps a copy of the list so the rewrites made by solve_numer_denom do not reach the caller's
     * list.
     */
    public SolverMain(Activity activity, ArrayList<String> InputForSolve){
        this.activity = activity;
        this.InputForSolve = new ArrayList<>(InputForSolve);
    }
    /**
     * Returns true with the answer in result, or false after a Toast. Polish and result are
     * cleared first so a repeated call starts from empty lists.
     */
    public Boolean solve(){
        Polish.clear();
        result.clear();
        // The checks run in this order and && stops at the first failure, so at most one of them
        // shows its Toast. solve_numer_denom must come before check_frac, which tests the
        // evaluated denominators for zero.
        if(check_numer_denom() && solve_numer_denom() && check_empty_bracket() && check_count_bracket() && check_empty_symbol() && check_frac()){
            shunting_yard();
            if(calc_polish()) {
                isSolved = true;
                // simplify_frac rewrites the answer fraction in place and returns the same list.
                result = simplify_frac(result);
                return true;
            }
            else{
                // An earlier operator may already have changed result when a later calc_frac
                // fails, so both lists are emptied rather than left half evaluated.
                Polish.clear();
                result.clear();
            }
        }
        return false;
    }

    /**
     * Replaces each fraction's numerator and denominator strings with a reduced integer pair. Each
     * side is evaluated by solve_part with factor reset to 1. solve_part leaves the denominator of
     * its value in factor, so each side's factor is multiplied into the other side.
     * Example: numerator "1&#247;2" evaluates to "1" with factor 2, denominator "3" to "3" with
     * factor 1, giving 1×1 over 3×2 = 1/6.
     */
    private boolean solve_numer_denom(){
        // size is taken once, which holds because the loop only replaces entries. After a
        // fraction, i + 4 and the loop's ++i land on the token after "</frac>".
        for(int i = 0, size = InputForSolve.size() - 1; i <= size; ++i){
            if(InputForSolve.get(i).equals("<frac>")){
                BigDecimal fac1,fac2;
                factor = new BigDecimal("1");
                // A fraction with both slots empty is a plain whole number and is left as it is.
                // check_numer_denom has already rejected a fraction with only one slot empty.
                if (InputForSolve.get(i + 2).equals("") || InputForSolve.get(i + 3).equals("")) {
                    i = i + 4;
                    continue;
                }
                String part1 = solve_part(InputForSolve.get(i + 2));
                // An empty string means a division by zero inside the numerator, already reported
                // by calc_part.
                if(part1.equals("")) return false;
                InputForSolve.set(i + 2, part1);
                // factor now holds the numerator's denominator and must be saved before it is
                // reset for the denominator side.
                fac1 = factor;
                factor = new BigDecimal("1");
                String part2 = solve_part(InputForSolve.get(i + 3));
                if(part2.equals("")) return false;
                InputForSolve.set(i + 3, part2);
                fac2 = factor;
                BigDecimal numer = new BigDecimal(InputForSolve.get(i+2));
                BigDecimal denom = new BigDecimal(InputForSolve.get(i+3));
                numer = numer.multiply(fac2);
                denom = denom.multiply(fac1);
                // solve_part can return a decimal numerator such as 0.5. Both sides are scaled by
                // ten until numer has no fraction digits, then until denom has none, which leaves
                // the ratio unchanged. Example: 0.5 over 2 becomes 5 over 20, and the gcd of 5
                // brings it to 1/4.
                while ((numer.compareTo(numer.setScale(0, RoundingMode.HALF_UP)) != 0) ){
                    numer = numer.multiply(new BigDecimal("10"));
                    denom = denom.multiply(new BigDecimal("10"));
                }
                while ((denom.compareTo(denom.setScale(0, RoundingMode.HALF_UP)) != 0) ){
                    denom = denom.multiply(new BigDecimal("10"));
                    numer = numer.multiply(new BigDecimal("10"));
                }
                // Both values are whole numbers now, so toBigInteger drops only a zero fraction
                // part.
                BigInteger intnumer = numer.toBigInteger();
                BigInteger intdenom = denom.toBigInteger();
                // 0 over 0 has gcd 0 and is left as it is, so check_frac reports the zero
                // denominator.
                BigInteger gcd = gcd(intnumer.abs(), intdenom.abs()).max(new BigInteger("1"));
                intnumer = intnumer.divide(gcd);
                intdenom = intdenom.divide(gcd);
                // Writes back the reduced pair. A zero numerator reduces to 0 over 1, since gcd(0,
                // d) is d.
                InputForSolve.set(i + 2, intnumer.toString());
                InputForSolve.set(i + 3, intdenom.toString());
                i = i + 4;
            }
        }
        return true;
    }



    /**
     * Evaluates one numerator or denominator string down to a single number. It takes the
     * innermost bracket group, evaluates it with solve_part_expr and splices the value in place of
     * the brackets until no group is left. Returns "" after a division by zero, with the Toast
     * already shown. The value's denominator is multiplied into factor.
     */
    private String solve_part(String part_str){
        // The string is split into number and entity tokens, so each list entry is one operand,
        // operator or bracket.
        Solve_part = new ArrayList<>(str2arrlst(part_str));
        ArrayList<String> beforeSort = new ArrayList<>();
        int start = 0;
        int end = 0;
        int size = Solve_part.size() - 1;
        // Runs while at least two tokens remain. Each pass removes one bracket group or, when no
        // group is left, reduces the whole list to one value.
        while(size >= 1){
            // innermost bracket pair: last "(" before the first ")"
            for (int i = 0; i <= size; ++i) {
                if (Solve_part.get(i).equals("&#40;")) start = i;
                else if (Solve_part.get(i).equals("&#41;")) {
                    end = i;
                    break;
                }
            }
            // start and end both 0 means no ")" was found, so the whole list is one flat
            // expression.
            if(start == 0 && end == 0) {
                forSolve_part = new ArrayList<>(Solve_part);
            }
            else {
                // Takes the tokens strictly between the two brackets. Example: (, 4, &#247;, 2, )
                // gives 4, &#247;, 2.
                forSolve_part = new ArrayList<>(Solve_part.subList(start + 1, end));
            }
            String buf = solve_part_expr();
            // An empty string comes from a division by zero and is passed straight up so the
            // caller can stop.
            if(buf.equals("")){
                return buf;
            }
            beforeSort.clear();
            if(start == 0 && end == 0){
                beforeSort.add(buf);
            }

            else{
                // Rebuilds the list as the tokens before "(", the value, then the tokens after
                // ")". Example: 2, &#215;, (, 1, &#43;, 3, ) becomes 2, &#215;, 4.
                beforeSort = new ArrayList<>(Solve_part.subList(0, start));
                // The value may be a quotient such as "4/2". ratio parses it when it becomes an
                // operand of a later calc_part or the final value.
                beforeSort.add(buf);
                beforeSort.addAll(new ArrayList<>(Solve_part.subList(end + 1, size + 1)));
            }
            // size is recomputed from the new list and start and end are reset, so the next pass
            // searches the new list from its start.
            Solve_part = new ArrayList<>(beforeSort);
            start = 0;
            end = 0;
            size = Solve_part.size() - 1;
            if(size == 1) break;
        }
        // The value's denominator goes into factor and its numerator is returned.
        BigDecimal[] value = ratio(Solve_part.get(0));
        factor = factor.multiply(value[1]);
        return value[0].toString();
    }



    /**
     * Reduces the flat list in forSolve_part by repeatedly taking the highest-priority operator.
     * The strict > keeps the leftmost among equals, so operators of equal priority apply left to
     * right. Example: 1 &#43; 2 &#215; 3 becomes 1 &#43; 6, then 7.
     */
    private String solve_part_expr(){
        // start stays 0: once every operator has been folded in, the value sits in the first
        // token.
        int start = 0;
        int flag = 0;
        int size = forSolve_part.size() - 1;
        // flag is 0 on the first pass, so a two-token list still gets one pass. After that the
        // loop needs at least three tokens, one operator with both operands.
        while(flag < size){
            int max = 0;
            int imax = 0;
            // The last token is never checked as an operator; check_one rejects strings that end
            // with one.
            for(int i = 0; i < size; ++i){
                if(isOperation(forSolve_part.get(i)) && priority(forSolve_part.get(i)) > max){
                    max = priority(forSolve_part.get(i));
                    imax = i;
                }
            }
            // max stays 0 when no operator is found, which ends the reduction.
            if(max <= 0) break;
            // calc_part returns "" only for a division by zero, already reported, and that is
            // passed up unchanged.
            String res = calc_part(forSolve_part.get(imax - 1), forSolve_part.get(imax), forSolve_part.get(imax + 1));
            if(res.equals("")){
                return res;
            }
            forSolve_part.set(imax, res);
            // The right operand is removed before the left one so its index is not shifted by the
            // earlier removal; the value then sits where the left operand was.
            forSolve_part.remove(imax + 1);
            forSolve_part.remove(imax - 1);
            size = forSolve_part.size() - 1;
            flag = 1;
        }
        return forSolve_part.get(start);
    }

    /**
     * Returns A op B as a string, or "" after a division by zero. Each of the four operators
     * returns a quotient "n/d", and A and B may be one, so a division stays exact. A token that is not one of the four operators returns A reparsed by BigDecimal.
     */
    private String calc_part(String A, String op, String B){
        // Both operands go through ratio, so plain numbers and earlier quotients mix freely.
        // Results are not reduced: 1/2 &#43; 1/2 gives "4/4".
        BigDecimal[] a = ratio(A), b = ratio(B);
        if(op.equals("&#43;")){
            A = a[0].multiply(b[1]).add(b[0].multiply(a[1])) + "/" + a[1].multiply(b[1]);
        }
        else if(op.equals("&#8722;")){
            A = a[0].multiply(b[1]).subtract(b[0].multiply(a[1])) + "/" + a[1].multiply(b[1]);
        }
        else if(op.equals("&#215;")){
            A = a[0].multiply(b[0]) + "/" + a[1].multiply(b[1]);
        }
        else if(op.equals("&#247;")){
            // A divisor is zero when its numerator is zero, whether it is a plain number or a
            // quotient.
            if(b[0].compareTo(new BigDecimal("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return "";
            }
            // Division multiplies by the reciprocal. Example: 1 &#247; 2/3 gives 1×3 over 1×2,
            // that is "3/2".
            A = a[0].multiply(b[1]) + "/" + a[1].multiply(b[0]);
        }
        else{
            A = new BigDecimal(A).toString();
        }

        return A;
    }

    /**
     * Numerator and denominator of a number or of a quotient "n/d"; a number has denominator 1.
     */
    private BigDecimal[] ratio(String value){
        // Appending "/1" makes a plain number split into itself and 1, while "n/d" splits into n,
        // d and a trailing 1 that is ignored. Example: "7" gives 7 and 1, and "3/4" gives 3 and 4.
        String[] parts = (value + "/1").split("/");
        return new BigDecimal[]{new BigDecimal(parts[0]), new BigDecimal(parts[1])};
    }


    /**
     * Rejects an input of at most one token, then checks each fraction. Its numerator and
     * denominator must be both empty, which is a whole number, or both filled, and each filled
     * string must pass check_one.
     */
    private Boolean check_numer_denom(){
        if(InputForSolve.size() <= 1) {
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getResources().getString(R.string.empty_input), Toast.LENGTH_SHORT).show();
            return false;
        }


        // Every index is visited, and only "<frac>" entries trigger the checks, which read the
        // strings two and three places after it.
        for(int i = 0, size = InputForSolve.size() - 1; i <= size; ++i) {
            if (InputForSolve.get(i).equals("<frac>")) {
                if (!InputForSolve.get(i + 2).equals("") && InputForSolve.get(i + 3).equals("")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (InputForSolve.get(i + 2).equals("") && !InputForSolve.get(i + 3).equals("")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (!check_one(i + 2, false)) return false;
                if (!check_one(i + 3, true)) return false;
            }
        }
        return true;
    }

    /**
     * Validates the numerator or denominator string at index i. For a denominator (isDenominator)
     * a literal zero is rejected. A lone "-" token means a minus not followed by a digit or
     * point, since str2arrlst joins a minus with the number after it.
     */
    private boolean check_one(int i, boolean isDenominator){
        // An empty string yields an empty list, which passes every test below; this is how the
        // empty slots of a whole number get through.
        ArrayList<String> part = new ArrayList<>(str2arrlst(InputForSolve.get(i)));
        // A single operator, bracket or bare minus is not a value.
        if(part.size() == 1 && (isOperation(part.get(0)) || isBracket(part.get(0)) ||  part.get(0).equals("-"))){
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
            return false;
        }
        // compareTo ignores scale, so "0.0" is caught as well as "0". Only a single-token
        // denominator is tested here; longer ones are tested after evaluation.
        if(isDenominator && part.size() == 1 && (new BigDecimal(part.get(0))).compareTo(new BigDecimal(0)) == 0){
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
            return false;
        }
        int count_open = 0;
        int count_close = 0;
        // One pass counts brackets, rejects a "(" directly followed by ")" and rejects a "-" token
        // anywhere in the string.
        for(int j = 0; j < part.size(); ++j){
            if(part.get(j).equals("&#40;")){
                ++count_open;
                if(j < part.size() - 1 && part.get(j + 1).equals("&#41;")){
                    Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.empty_brackets), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
            else if(part.get(j).equals("&#41;")) ++count_close;
            else if(part.get(j).equals("-")){
                Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        // Example: "&#40;1&#43;2" has one "(" and no ")" and is rejected here.
        if(count_open != count_close){
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getResources().getString(R.string.diff_num_br), Toast.LENGTH_SHORT).show();
            return false;
        }
        // A string may not end with "(" or an operator. Example: "2&#215;" ends with an operator
        // and is rejected. An empty list skips this test.
        if(part.size() > 0 && (part.get(part.size() - 1).equals("&#40;") || isOperation(part.get(part.size() - 1)))){
            Toast.makeText(this.activity.getApplicationContext(), this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Looks only at top-level tokens; brackets inside a numerator or denominator string are
     * checked by check_one.
     */
    private Boolean check_empty_bracket(){
        for(int i = 1, size = InputForSolve.size(); i < size; ++i){
            if(InputForSolve.get(i).equals("&#41;") && InputForSolve.get(i - 1).equals("&#40;")){
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getResources().getString(R.string.empty_brackets), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Counts the top-level brackets only; the strings inside fractions count as single tokens
     * here.
     */
    private Boolean check_count_bracket(){
        int count_open = 0;
        int count_close = 0;
        for(int i = 0, size = InputForSolve.size(); i < size; ++i){
            if(InputForSolve.get(i).equals("&#40;")) ++count_open;
            else if(InputForSolve.get(i).equals("&#41;")) ++count_close;
        }
        if(count_open != count_close){
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getResources().getString(R.string.diff_num_br), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Each top-level operand is either a bracket group or a fraction, so an operator must be
     * followed by "(" or "<frac>". Example: &#43; followed by &#41; is rejected.
     */
    private Boolean check_empty_symbol(){
        for(int i = 1, size = InputForSolve.size(); i < size; ++i){
            String val = InputForSolve.get(i);
            String val_prev = InputForSolve.get(i - 1);
            if((val_prev.equals("&#43;") || val_prev.equals("&#8722;") || val_prev.equals("&#215;") || val_prev.equals("&#247;")) && !val.equals("&#40;") && !val.equals("<frac>")){
                Toast.makeText(this.activity.getApplicationContext(),
                        this.activity.getResources().getString(R.string.wrong_expr), Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Runs after solve_numer_denom, so the "0" test here also catches denominators that only
     * evaluated to zero, such as "1&#8722;1". A lone "-" in either part is also rejected.
     */
    private Boolean check_frac(){
        // Repeats the empty-input and one-empty-slot tests on the rewritten list before the tests
        // on evaluated values.
        if(InputForSolve.size() <= 1) {
            Toast.makeText(this.activity.getApplicationContext(),
                    this.activity.getResources().getString(R.string.empty_input), Toast.LENGTH_SHORT).show();
            return false;
        }

        for(int i = 0, size = InputForSolve.size() - 1; i <= size; ++i) {
            if (InputForSolve.get(i).equals("<frac>")) {
                if (!InputForSolve.get(i + 2).equals("") && InputForSolve.get(i + 3).equals("")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (InputForSolve.get(i + 2).equals("") && !InputForSolve.get(i + 3).equals("")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (InputForSolve.get(i + 3).equals("0")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (InputForSolve.get(i + 3).equals("-")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
                if (InputForSolve.get(i + 2).equals("-")) {
                    Toast.makeText(this.activity.getApplicationContext(),
                            this.activity.getResources().getString(R.string.wrong_fraction), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    // converts the input into reverse Polish notation (shunting-yard)
    private void shunting_yard(){
        // Operator stack, with its top as the last element.
        ArrayList<String> stack = new ArrayList<>();
        // The bound stops one short of the last token. A final "</frac>" is passed by the i + 4
        // jump, and a final ")" is left to the drain below, which can then move a "(" into Polish;
        // calc_polish skips tokens it does not handle.
        for(int i = 0, size = InputForSolve.size() - 1;i < size; ++i){
            String val = InputForSolve.get(i);
            // A fraction is an operand, so its five tokens go straight to the output.
            if(val.equals("<frac>")) {
                Polish.add(val);
                Polish.add(InputForSolve.get(i + 1));
                Polish.add(InputForSolve.get(i + 2));
                Polish.add(InputForSolve.get(i + 3));
                Polish.add(InputForSolve.get(i + 4));
                i = i + 4;
            }
            else if (val.equals("&#40;")) stack.add(val);
            else if (val.equals("&#41;")) {
                int j;
                // Pops operators to the output until the matching "(" is reached; that "(" is then
                // discarded, not output.
                for (j = stack.size() - 1; !stack.get(j).equals("&#40;"); --j) {
                    Polish.add(stack.get(j));
                    stack.remove(j);
                }
                stack.remove(j);
            }
            else if (val.equals("&#43;") || val.equals("&#8722;") || val.equals("&#215;") || val.equals("&#247;")) {
                if (stack.size() > 0) {
                    // Pops while the stacked operator has equal or higher priority, which makes
                    // operators of equal priority apply left to right. Brackets have priority 0
                    // and stop the popping. Example: a &#8722; b &#43; c gives a b &#8722; c
                    // &#43;.
                    for (int j = stack.size() - 1; j >= 0; --j) {
                        if(priority(stack.get(j)) < priority(val)) break;
                        else {
                            Polish.add(stack.get(j));
                            stack.remove(j);
                        }
                    }
                }
                stack.add(val);
            }
        }
        // Whatever remains on the stack is output from the top down.
        for(int j = stack.size() - 1; j >= 0; --j){
            Polish.add(stack.get(j));
            stack.remove(j);
        }
    }



    /**
     * Everything that is not one of the four operators gets 0, including brackets, which
     * shunting_yard relies on.
     */
    private int priority(String c){
        if(c.equals("&#43;") || c.equals("&#8722;")) return 1;
        else if(c.equals("&#215;") || c.equals("&#247;")) return 2;
        else return 0;
    }


    /**
     * Each fraction is pushed onto result as five tokens, and each operator makes calc_frac
     * replace the top two fractions with one. Tokens that are neither, such as a leftover "(", are
     * skipped.
     */
    private Boolean calc_polish(){
        for(int i = 0, size = Polish.size(); i < size; ++i){
            String val = Polish.get(i);
            if(val.equals("<frac>")){
                result.add(val);
                result.add(Polish.get(i + 1));
                result.add(Polish.get(i + 2));
                result.add(Polish.get(i + 3));
                result.add(Polish.get(i + 4));
                i = i + 4;
            }
            else if(val.equals("&#43;") || val.equals("&#8722;") || val.equals("&#215;") || val.equals("&#247;")){
                // A false return means a division by zero. result still holds the changes of
                // earlier operators, and solve clears it.
                if(!calc_frac(val)) return false;
            }
        }
        return true;
    }

    // applies oper to the last two fractions of result: <frac>, whole, numerator, denominator, </frac>
    private Boolean calc_frac(String oper){
        // The left fraction's whole, numerator and denominator sit eight, seven and six places
        // before the last index, the right one's three, two and one places before it.
        int size = result.size() -1;
        String s_whole1 = result.get(size - 8);
        String s_numer1 = result.get(size - 7);
        String s_denom1 = result.get(size - 6);

        String s_whole2 = result.get(size - 3);
        String s_numer2 = result.get(size - 2);
        String s_denom2 = result.get(size - 1);


        // A "-" whole marks a negative fraction with no whole part. The sign moves onto the
        // numerator and the whole slot becomes empty, so the case tests below treat it as a plain
        // fraction. Example: "-", "2", "3" becomes "", "-2", "3".
        if(s_whole1.equals("-")){
            if(s_numer1.contains("-")){
                s_numer1 = s_numer1.substring(1);
            }
            else{
                s_numer1 = "-" + s_numer1;
            }
            s_whole1 = "";
        }

        if(s_whole2.equals("-")){
            if(s_numer2.contains("-")){
                s_numer2 = s_numer2.substring(1);
            }
            else{
                s_numer2 = "-" + s_numer2;
            }
            s_whole2 = "";
        }

        // The branches below fill these. If a side matches none of them, for example one with all
        // three slots empty, all three stay 0 and the result is written as 0.
        BigInteger s_whole = new BigInteger("0");
        BigInteger s_numer = new BigInteger("0");
        BigInteger s_denom = new BigInteger("0");
        // Both sides are plain wholes, and either may be a decimal.
        if(!s_whole1.equals("") && s_numer1.equals("") && s_denom1.equals("") &&
                !s_whole2.equals("") && s_numer2.equals("") && s_denom2.equals("")){
            BigDecimal s_whole1b;
            BigDecimal s_whole2b;
            s_whole1b = new BigDecimal(s_whole1);
            s_whole2b = new BigDecimal(s_whole2);
            // Dividing by a zero whole fails with a Toast and leaves result untouched.
            if(oper.equals("&#247;") && s_whole2b.compareTo(new BigDecimal("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            // A decimal whole becomes digits over a power of ten. Example: 0.5 &#43; 2 gives 5/10
            // and 2/1; the lcm is 10, k1 = 1 and k2 = 10, so the sum is 25/10, later reduced to 2
            // 1/2.
            if(s_whole1b.compareTo(s_whole1b.setScale(0, RoundingMode.HALF_UP)) != 0 || s_whole2b.compareTo(s_whole2b.setScale(0, RoundingMode.HALF_UP)) != 0) {
                BigInteger s_denom1Big = new BigInteger("1");
                while (s_whole1b.compareTo(s_whole1b.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_whole1b = s_whole1b.multiply(new BigDecimal("10"));
                    s_denom1Big = s_denom1Big.multiply(new BigInteger("10"));
                }
                BigInteger s_denom2Big = new BigInteger("1");
                while (s_whole2b.compareTo(s_whole2b.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_whole2b = s_whole2b.multiply(new BigDecimal("10"));
                    s_denom2Big = s_denom2Big.multiply(new BigInteger("10"));
                }
                BigInteger s_numer1Big = s_whole1b.toBigInteger();
                BigInteger s_numer2Big = s_whole2b.toBigInteger();
                BigInteger res_denom = lcm(s_denom1Big, s_denom2Big);
                BigInteger k1 = res_denom.divide(s_denom1Big);
                BigInteger k2 = res_denom.divide(s_denom2Big);

                if(oper.equals("&#43;")) {
                    s_numer = s_numer1Big.multiply(k1).add(s_numer2Big.multiply(k2));
                    s_denom = res_denom;
                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_numer1Big.multiply(k1).subtract(s_numer2Big.multiply(k2));
                    s_denom = res_denom;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_numer1Big.multiply(s_numer2Big);
                    s_denom = s_denom1Big.multiply(s_denom2Big);
                } else if (oper.equals("&#247;")) {
                    s_numer = s_numer1Big.multiply(s_denom2Big);
                    s_denom = s_denom1Big.multiply(s_numer2Big);
                }
            }
            else{
                // Integer wholes: &#43;, &#8722; and &#215; give a whole result, while &#247;
                // gives the fraction whole1 over whole2, reduced further down. Example: 6 &#247; 4
                // gives 6/4, then 3/2, then 1 1/2.
                BigInteger s_whole1Big = s_whole1b.toBigInteger();
                BigInteger s_whole2Big = s_whole2b.toBigInteger();
                if(oper.equals("&#43;")) {
                    s_whole = s_whole1Big.add(s_whole2Big);
                }
                else if(oper.equals("&#8722;")) {
                    s_whole = s_whole1Big.subtract(s_whole2Big);
                } else if (oper.equals("&#215;")) {
                    s_whole = s_whole1Big.multiply(s_whole2Big);
                } else if (oper.equals("&#247;")) {
                    s_numer = s_whole1Big;
                    s_denom = s_whole2Big;
                }
            }
        }
        else if(!s_whole1.equals("") && s_numer1.equals("") && s_denom1.equals("") &&
                s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigDecimal s_wholetrue = new BigDecimal(s_whole1);
            BigInteger s_numertrue = new BigInteger(s_numer2);
            BigInteger s_denomtrue = new BigInteger(s_denom2);
            // A right fraction with a zero numerator is zero, so dividing by it fails.
            if(oper.equals("&#247;") && (s_numertrue.compareTo(new BigInteger("0")) == 0)){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }


            // Moves a negative denominator's sign to the numerator so the denominator is positive
            // for the lcm below.
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            if(s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) == 0){
                BigInteger s_wholeBig = s_wholetrue.toBigInteger();
                if(oper.equals("&#43;")) {
                    // Example: 2 &#43; 1/3 gives 2×3+1 = 7 over 3.
                    s_numer = s_wholeBig.multiply(s_denomtrue).add(s_numertrue);
                    s_denom = s_denomtrue;

                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_wholeBig.multiply(s_denomtrue).subtract(s_numertrue);
                    s_denom = s_denomtrue;

                } else if (oper.equals("&#215;")) {
                    s_numer = s_wholeBig.multiply(s_numertrue);
                    s_denom = s_denomtrue;

                } else if (oper.equals("&#247;")) {
                    s_numer = s_wholeBig.multiply(s_denomtrue);
                    s_denom = s_numertrue;

                }
            }
            else{
                // A decimal whole becomes digits over a power of ten before the two are combined
                // over their lcm. Example: 0.5 &#43; 1/4 gives 5/10 and 1/4, lcm 20, k1 = 2 and k2
                // = 5, so 10 &#43; 5 = 15/20, reduced later to 3/4.
                BigInteger s_denomaBig = new BigInteger("1");
                while (s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_wholetrue = s_wholetrue.multiply(new BigDecimal("10"));
                    s_denomaBig = s_denomaBig.multiply(new BigInteger("10"));
                }
                BigInteger s_wholeaBig = s_wholetrue.toBigInteger();
                BigInteger res_denom = lcm(s_denomaBig, s_denomtrue);

                if(oper.equals("&#43;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomtrue);
                    s_numer = s_wholeaBig.multiply(k1).add(s_numertrue.multiply(k2));
                    s_denom = res_denom;
                }
                else if(oper.equals("&#8722;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomtrue);
                    s_numer = s_wholeaBig.multiply(k1).subtract(s_numertrue.multiply(k2));
                    s_denom = res_denom;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_wholeaBig.multiply(s_numertrue);
                    s_denom = s_denomaBig.multiply(s_denomtrue);
                } else if (oper.equals("&#247;")) {
                    s_numer = s_wholeaBig.multiply(s_denomtrue);
                    s_denom = s_denomaBig.multiply(s_numertrue);
                }
            }
        }
        else if(!s_whole1.equals("") && s_numer1.equals("") && s_denom1.equals("") &&
                !s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigDecimal s_wholetrue = new BigDecimal(s_whole1);
            BigInteger s_wholetrueint = new BigInteger(s_whole2);
            BigInteger s_numertrue = new BigInteger(s_numer2);
            BigInteger s_denomtrue = new BigInteger(s_denom2);

            // A mixed number is zero only when its whole and numerator are both zero.
            if(oper.equals("&#247;") && s_numertrue.compareTo(new BigInteger("0")) == 0 && s_wholetrueint.compareTo(new BigInteger("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            // For a mixed number the denominator's sign goes to the whole, not the numerator,
            // because the next steps combine the whole's and numerator's signs.
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            // The sign of a mixed number is taken as the product of the signs of whole and
            // numerator. Both negative turn positive, and one negative makes both negative, so
            // whole×d&#43;numer below carries the sign. Example: whole -2, numerator 1,
            // denominator 3 gives -2×3-1 = -7 over 3.
            if(s_wholetrueint.compareTo(new BigInteger("0")) < 0 && s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_wholetrueint.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
            }
            if(s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) == 0){
                BigInteger s_wholeBig = s_wholetrue.toBigInteger();
                // The mixed number as one improper numerator over s_denomtrue. Example: 1 2/3
                // gives 1×3+2 = 5.
                BigInteger s_res_numer = s_wholetrueint.multiply(s_denomtrue).add(s_numertrue);

                if(oper.equals("&#43;")) {
                    s_numer = s_wholeBig.multiply(s_denomtrue).add(s_res_numer);
                    s_denom = s_denomtrue;
                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_wholeBig.multiply(s_denomtrue).subtract(s_res_numer);
                    s_denom = s_denomtrue;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_wholeBig.multiply(s_res_numer);
                    s_denom = s_denomtrue;
                } else if (oper.equals("&#247;")) {
                    s_numer = s_wholeBig.multiply(s_denomtrue);
                    s_denom = s_res_numer;
                }
            }
            else{
                BigInteger s_denomaBig = new BigInteger("1");
                while (s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_wholetrue = s_wholetrue.multiply(new BigDecimal("10"));
                    s_denomaBig = s_denomaBig.multiply(new BigInteger("10"));
                }
                BigInteger s_wholeaBig = s_wholetrue.toBigInteger();
                BigInteger res_denom = lcm(s_denomaBig, s_denomtrue);

                BigInteger s_res_numer = s_wholetrueint.multiply(s_denomtrue).add(s_numertrue);

                if(oper.equals("&#43;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomtrue);
                    s_numer = s_wholeaBig.multiply(k1).add(s_res_numer.multiply(k2));
                    s_denom = res_denom;
                }
                else if(oper.equals("&#8722;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomtrue);
                    s_numer = s_wholeaBig.multiply(k1).subtract(s_res_numer.multiply(k2));
                    s_denom = res_denom;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_wholeaBig.multiply(s_res_numer);
                    s_denom = s_denomaBig.multiply(s_denomtrue);
                } else if (oper.equals("&#247;")) {
                    s_numer = s_wholeaBig.multiply(s_denomtrue);
                    s_denom = s_denomaBig.multiply(s_res_numer);
                }
            }
        }

        else if(s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                !s_whole2.equals("") && s_numer2.equals("") && s_denom2.equals("")){
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigDecimal s_wholetrue = new BigDecimal(s_whole2);
            if(oper.equals("&#247;") && (s_wholetrue.compareTo(new BigDecimal("0")) == 0)){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            if(s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) == 0){
                BigInteger s_wholeBig = s_wholetrue.toBigInteger();
                if(oper.equals("&#43;")) {
                    // Example: 1/3 &#8722; 2 gives 1 &#8722; 6 = -5/3.
                    s_numer = s_numeraBig.add(s_wholeBig.multiply(s_denomaBig));
                    s_denom = s_denomaBig;
                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_numeraBig.subtract(s_wholeBig.multiply(s_denomaBig));
                    s_denom = s_denomaBig;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_numeraBig.multiply(s_wholeBig);
                    s_denom = s_denomaBig;
                } else if (oper.equals("&#247;")) {
                    s_numer = s_numeraBig;
                    s_denom = s_wholeBig.multiply(s_denomaBig);
                }
            }
            else{
                // Same power-of-ten scaling as in the other decimal-whole branches, with the
                // fraction on the left this time.
                BigInteger s_denomaBig2 = new BigInteger("1");
                while (s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_wholetrue = s_wholetrue.multiply(new BigDecimal("10"));
                    s_denomaBig2 = s_denomaBig2.multiply(new BigInteger("10"));
                }
                BigInteger s_wholeaBig = s_wholetrue.toBigInteger();
                BigInteger res_denom = lcm(s_denomaBig, s_denomaBig2);

                if(oper.equals("&#43;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomaBig2);
                    s_numer = s_numeraBig.multiply(k1).add(s_wholeaBig.multiply(k2));
                    s_denom = res_denom;
                }
                else if(oper.equals("&#8722;")) {
                    BigInteger k1 = res_denom.divide(s_denomaBig);
                    BigInteger k2 = res_denom.divide(s_denomaBig2);
                    s_numer = s_numeraBig.multiply(k1).subtract(s_wholeaBig.multiply(k2));
                    s_denom = res_denom;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_numeraBig.multiply(s_wholeaBig);
                    s_denom = s_denomaBig.multiply(s_denomaBig2);

                } else if (oper.equals("&#247;")) {
                    s_numer = s_numeraBig.multiply(s_denomaBig2);
                    s_denom = s_denomaBig.multiply(s_wholeaBig);

                }
            }
        }
        else if(s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigInteger s_numertrueBig = new BigInteger(s_numer2);
            BigInteger s_denomtrueBig = new BigInteger(s_denom2);
            if(oper.equals("&#247;") && s_numertrueBig.compareTo(new BigInteger("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
            }
            if(s_denomtrueBig.compareTo(new BigInteger("0")) < 0){
                s_numertrueBig = s_numertrueBig.multiply(new BigInteger("-1"));
                s_denomtrueBig = s_denomtrueBig.multiply(new BigInteger("-1"));
            }
            BigInteger res_denom = lcm(s_denomaBig, s_denomtrueBig);
            BigInteger k1 = res_denom.divide(s_denomaBig);
            BigInteger k2 = res_denom.divide(s_denomtrueBig);

            if(oper.equals("&#43;")) {
                // Example: 1/4 &#43; 1/6: the lcm is 12, k1 = 3 and k2 = 2, so 3+2 = 5/12.
                s_numer = s_numeraBig.multiply(k1).add(s_numertrueBig.multiply(k2));
                s_denom = res_denom;
            }
            else if(oper.equals("&#8722;")) {
                s_numer = s_numeraBig.multiply(k1).subtract(s_numertrueBig.multiply(k2));
                s_denom = res_denom;
            } else if (oper.equals("&#215;")) {
                s_numer = s_numeraBig.multiply(s_numertrueBig);
                s_denom = s_denomaBig.multiply(s_denomtrueBig);
            } else if (oper.equals("&#247;")) {
                // Division multiplies by the flipped right fraction. Example: 1/2 &#247; 3/4 gives
                // 4 over 6, later reduced to 2/3.
                s_numer = s_numeraBig.multiply(s_denomtrueBig);
                s_denom = s_denomaBig.multiply(s_numertrueBig);
            }

        }
        else if(s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                !s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigInteger s_wholetrueint = new BigInteger(s_whole2);
            BigInteger s_numertrue = new BigInteger(s_numer2);
            BigInteger s_denomtrue = new BigInteger(s_denom2);
            if(oper.equals("&#247;") && s_numertrue.compareTo(new BigInteger("0")) == 0 && s_wholetrueint.compareTo(new BigInteger("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
            }
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            if(s_wholetrueint.compareTo(new BigInteger("0")) < 0 && s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_wholetrueint.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
            }
            BigInteger res_denom = lcm(s_denomaBig, s_denomtrue);
            BigInteger k1 = res_denom.divide(s_denomaBig);
            BigInteger k2 = res_denom.divide(s_denomtrue);
            BigInteger s_res_numer = s_wholetrueint.multiply(s_denomtrue).add(s_numertrue);

            if(oper.equals("&#43;")) {
                s_numer = s_numeraBig.multiply(k1).add(s_res_numer.multiply(k2));
                s_denom = res_denom;
            }
            else if(oper.equals("&#8722;")) {
                s_numer = s_numeraBig.multiply(k1).subtract(s_res_numer.multiply(k2));
                s_denom = res_denom;
            } else if (oper.equals("&#215;")) {
                s_numer = s_numeraBig.multiply(s_res_numer);
                s_denom = s_denomaBig.multiply(s_denomtrue);
            } else if (oper.equals("&#247;")) {
                s_numer = s_numeraBig.multiply(s_denomtrue);
                s_denom = s_denomaBig.multiply(s_res_numer);
            }
        }
        else if(!s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigInteger s_wholeaBig = new BigInteger(s_whole1);
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigInteger s_numertrue = new BigInteger(s_numer2);
            BigInteger s_denomtrue = new BigInteger(s_denom2);
            if(oper.equals("&#247;") && s_numertrue.compareTo(new BigInteger("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
            }
            if(s_wholeaBig.compareTo(new BigInteger("0")) < 0 && s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_wholeaBig.compareTo(new BigInteger("0")) < 0){
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
            }
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            BigInteger res_denom = lcm(s_denomaBig, s_denomtrue);
            BigInteger k1 = res_denom.divide(s_denomaBig);
            BigInteger k2 = res_denom.divide(s_denomtrue);
            // The left mixed number as an improper numerator. Example: 2 1/3 &#43; 1/6: the left
            // becomes 7/3, the lcm is 6, k1 = 2 and k2 = 1, so 14 &#43; 1 = 15/6, later 2 1/2.
            BigInteger s_res_numer = s_wholeaBig.multiply(s_denomaBig).add(s_numeraBig);

            if(oper.equals("&#43;")) {
                s_numer = s_res_numer.multiply(k1).add(s_numertrue.multiply(k2));
                s_denom = res_denom;
            }
            else if(oper.equals("&#8722;")) {
                s_numer = s_res_numer.multiply(k1).subtract(s_numertrue.multiply(k2));
                s_denom = res_denom;
            } else if (oper.equals("&#215;")) {
                s_numer = s_res_numer.multiply(s_numertrue);
                s_denom = s_denomaBig.multiply(s_denomtrue);
            } else if (oper.equals("&#247;")) {
                s_numer = s_res_numer.multiply(s_denomtrue);
                s_denom = s_denomaBig.multiply(s_numertrue);
            }
        }
        else if(!s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                !s_whole2.equals("") && !s_numer2.equals("") && !s_denom2.equals("")){
            BigInteger s_wholeaBig = new BigInteger(s_whole1);
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigInteger s_wholetrueint = new BigInteger(s_whole2);
            BigInteger s_numertrue = new BigInteger(s_numer2);
            BigInteger s_denomtrue = new BigInteger(s_denom2);
            if(oper.equals("&#247;") && s_numertrue.compareTo(new BigInteger("0")) == 0 && s_wholetrueint.compareTo(new BigInteger("0")) == 0){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
            }
            if(s_wholeaBig.compareTo(new BigInteger("0")) < 0 && s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_wholeaBig.compareTo(new BigInteger("0")) < 0){
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
            }
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            if(s_wholetrueint.compareTo(new BigInteger("0")) < 0 && s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_wholetrueint.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrueint = s_wholetrueint.multiply(new BigInteger("-1"));
            }
            BigInteger res_denom = lcm(s_denomaBig, s_denomtrue);
            BigInteger k1 = res_denom.divide(s_denomaBig);
            BigInteger k2 = res_denom.divide(s_denomtrue);
            BigInteger s_res_numer1 = s_wholeaBig.multiply(s_denomaBig).add(s_numeraBig);
            BigInteger s_res_numer2 = s_wholetrueint.multiply(s_denomtrue).add(s_numertrue);

            if(oper.equals("&#43;")) {
                s_numer = s_res_numer1.multiply(k1).add(s_res_numer2.multiply(k2));
                s_denom = res_denom;
            }
            else if(oper.equals("&#8722;")) {
                s_numer = s_res_numer1.multiply(k1).subtract(s_res_numer2.multiply(k2));
                s_denom = res_denom;
            } else if (oper.equals("&#215;")) {
                s_numer = s_res_numer1.multiply(s_res_numer2);
                s_denom = s_denomaBig.multiply(s_denomtrue);
            } else if (oper.equals("&#247;")) {
                s_numer = s_res_numer1.multiply(s_denomtrue);
                s_denom = s_denomaBig.multiply(s_res_numer2);
            }
        }
        else if(!s_whole1.equals("") && !s_numer1.equals("") && !s_denom1.equals("") &&
                !s_whole2.equals("") && s_numer2.equals("") && s_denom2.equals("")){
            BigInteger s_wholeaBig = new BigInteger(s_whole1);
            BigInteger s_numeraBig = new BigInteger(s_numer1);
            BigInteger s_denomaBig = new BigInteger(s_denom1);
            BigDecimal s_wholetrue = new BigDecimal(s_whole2);
            if(oper.equals("&#247;") && (s_wholetrue.compareTo(new BigDecimal("0")) == 0)){
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.div_by_zero), Toast.LENGTH_SHORT).show();
                return false;
            }
            if(s_denomaBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_denomaBig = s_denomaBig.multiply(new BigInteger("-1"));
            }
            if(s_wholeaBig.compareTo(new BigInteger("0")) < 0 && s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_wholeaBig.compareTo(new BigInteger("0")) < 0){
                s_numeraBig = s_numeraBig.multiply(new BigInteger("-1"));
            }
            else if(s_numeraBig.compareTo(new BigInteger("0")) < 0){
                s_wholeaBig = s_wholeaBig.multiply(new BigInteger("-1"));
            }
            BigInteger s_res_numer = s_wholeaBig.multiply(s_denomaBig).add(s_numeraBig);
            if(s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) == 0){
                BigInteger s_wholeBig = s_wholetrue.toBigInteger();
                if(oper.equals("&#43;")) {
                    s_numer = s_res_numer.add(s_wholeBig.multiply(s_denomaBig));
                    s_denom = s_denomaBig;
                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_res_numer.subtract(s_wholeBig.multiply(s_denomaBig));
                    s_denom = s_denomaBig;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_res_numer.multiply(s_wholeBig);
                    s_denom = s_denomaBig;
                } else if (oper.equals("&#247;")) {
                    s_numer = s_res_numer;
                    s_denom = s_denomaBig.multiply(s_wholeBig);
                }
            }
            else{
                BigInteger s_denomaBig2 = new BigInteger("1");
                while (s_wholetrue.compareTo(s_wholetrue.setScale(0, RoundingMode.HALF_UP)) != 0) {
                    s_wholetrue = s_wholetrue.multiply(new BigDecimal("10"));
                    s_denomaBig2 = s_denomaBig2.multiply(new BigInteger("10"));
                }
                BigInteger s_wholeBig = s_wholetrue.toBigInteger();
                BigInteger res_denom = lcm(s_denomaBig, s_denomaBig2);
                BigInteger k1 = res_denom.divide(s_denomaBig);
                BigInteger k2 = res_denom.divide(s_denomaBig2);

                if(oper.equals("&#43;")) {
                    s_numer = s_res_numer.multiply(k1).add(s_wholeBig.multiply(k2));
                    s_denom = res_denom;
                }
                else if(oper.equals("&#8722;")) {
                    s_numer = s_res_numer.multiply(k1).subtract(s_wholeBig.multiply(k2));
                    s_denom = res_denom;
                } else if (oper.equals("&#215;")) {
                    s_numer = s_res_numer.multiply(s_wholeBig);
                    s_denom = s_denomaBig.multiply(s_denomaBig2);
                } else if (oper.equals("&#247;")) {
                    s_numer = s_res_numer.multiply(s_denomaBig2);
                    s_denom = s_denomaBig.multiply(s_wholeBig);
                }
            }
        }
        // When only a fraction was produced, a negative denominator's sign moves to the numerator.
        if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) < 0){
            s_numer = s_numer.multiply(new BigInteger("-1"));
            s_denom = s_denom.multiply(new BigInteger("-1"));
        }
        else if(s_whole.compareTo(new BigInteger("0")) != 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) < 0){
            s_whole = s_whole.multiply(new BigInteger("-1"));
            s_denom = s_denom.multiply(new BigInteger("-1"));
        }
        // Reduces by the gcd of the absolute values. sign is true only above zero, so each branch
        // handles one sign pair and leaves any minus on the numerator. Example: -4/6 gives gcd 2
        // and -2/3.
        if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) != 0){
            BigInteger gcd = gcd(s_numer.abs(), s_denom.abs());
            if(!sign(s_numer) && !sign(s_denom)){
                s_numer = s_numer.abs().divide(gcd);
                s_denom = s_denom.abs().divide(gcd);
            }
            else if(sign(s_numer) && !sign(s_denom)){
                s_numer = s_numer.divide(gcd);
                s_numer = s_numer.multiply(new BigInteger("-1"));
                s_denom = s_denom.abs().divide(gcd);
            }
            else if(!sign(s_numer) && sign(s_denom)){
                s_numer = s_numer.divide(gcd);
                s_denom = s_denom.abs().divide(gcd);
            }
            else{
                s_numer = s_numer.divide(gcd);
                s_denom = s_denom.divide(gcd);
            }
        }
        // An improper fraction becomes a mixed number. Integer division truncates toward zero; for
        // a negative value the minus goes on the whole and the remainder stays positive. Example:
        // -7/3 gives whole -2 and 1/3, and 7/3 gives 2 1/3.
        if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) != 0) {
            if (s_numer.abs().divide(s_denom.abs()).compareTo(new BigInteger("1")) >= 0) {
                if (!sign(s_numer) && !sign(s_denom)) {
                    s_whole = s_numer.abs().divide(s_denom.abs());
                    s_numer = s_numer.abs().mod(s_denom.abs());
                    s_denom = s_denom.abs();
                } else if (sign(s_numer) && !sign(s_denom)) {
                    s_whole = s_numer.abs().multiply(new BigInteger("-1")).divide(s_denom.abs());
                    s_numer = s_numer.abs().mod(s_denom.abs());
                    s_denom = s_denom.abs();
                } else if (!sign(s_numer) && sign(s_denom)) {
                    s_whole = s_numer.abs().multiply(new BigInteger("-1")).divide(s_denom.abs());
                    s_numer = s_numer.abs().mod(s_denom.abs());
                } else {
                    s_whole = s_numer.divide(s_denom);
                    s_numer = s_numer.mod(s_denom);

                }
            }
            // A zero remainder, as from 6/3, also zeroes the denominator so the writer below picks
            // the whole-only form.
            if(s_numer.compareTo(new BigInteger("0")) == 0){
                s_denom = new BigInteger("0");
            }

        }
        // Drops the right fraction's five tokens, removing from the end so the lower indices stay
        // valid; the left fraction's slots are then overwritten with the result.
        int size1 = result.size() - 1;
        result.remove(size1);
        result.remove(size1 - 1);
        result.remove(size1 - 2);
        result.remove(size1 - 3);
        result.remove(size1 - 4);
        size1 = result.size() - 1;

        // A whole with zero numerator and denominator is written with empty fraction slots.
        if(s_whole.compareTo(new BigInteger("0")) != 0 && s_numer.compareTo(new BigInteger("0")) == 0 && s_denom.compareTo(new BigInteger("0")) == 0){
            result.set(size1 - 4, "<frac>");
            result.set(size1 - 3, s_whole.toString());
            result.set(size1 - 2, "");
            result.set(size1 - 1, "");
            result.set(size1, "</frac>");
        }
        else if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) != 0){
            result.set(size1 - 4, "<frac>");
            result.set(size1 - 3, "");
            result.set(size1 - 2, s_numer.toString());
            result.set(size1 - 1, s_denom.toString());
            result.set(size1, "</frac>");
        }
        else if(s_whole.compareTo(new BigInteger("0")) != 0 && s_numer.compareTo(new BigInteger("0")) != 0 && s_denom.compareTo(new BigInteger("0")) != 0){
            result.set(size1 - 4, "<frac>");
            result.set(size1 - 3, s_whole.toString());
            result.set(size1 - 2, s_numer.toString());
            result.set(size1 - 1, s_denom.toString());
            result.set(size1, "</frac>");
        }
        else if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) == 0 && s_denom.compareTo(new BigInteger("0")) == 0){
            result.set(size1 - 4, "<frac>");
            result.set(size1 - 3, s_whole.toString());
            result.set(size1 - 2, "");
            result.set(size1 - 1, "");
            result.set(size1, "</frac>");
        }
        else if(s_whole.compareTo(new BigInteger("0")) == 0 && s_numer.compareTo(new BigInteger("0")) == 0 && s_denom.compareTo(new BigInteger("0")) != 0){
            result.set(size1 - 4, "<frac>");
            result.set(size1 - 3, s_whole.toString());
            result.set(size1 - 2, "");
            result.set(size1 - 1, "");
            result.set(size1, "</frac>");
        }
        return true;
    }
    /**
     * Euclid's algorithm by recursion. gcd(a, 0) is a, so gcd(0, 0) is 0. BigInteger.mod needs a
     * positive divisor, and b is used as one only after the zero test, so b must not be negative.
     */
    private BigInteger gcd(BigInteger a, BigInteger b){
        return b.compareTo(new BigInteger("0")) == 0? a : gcd(b, a.mod(b));
    }
    /**
     * True only for values above zero; zero and negatives give false.
     */
    private boolean sign(BigInteger a){
        return a.compareTo(new BigInteger("0")) > 0;
    }
    /**
     * Product over gcd, made positive. Example: lcm(4, 6) = 24 / 2 = 12. Each call in calc_frac
     * passes denominators already made positive.
     */
    private BigInteger lcm(BigInteger a, BigInteger b){
        return a.multiply(b).abs().divide(gcd(a, b));
    }


    // splits a string into numbers and "&...;" entity tokens
    private ArrayList<String> str2arrlst(String part_str){
        // An "&" opens an entity token that collects characters up to and including ";". A digit,
        // point or minus starts a number token when the previous character was not part of one,
        // and later digits and points extend it, so a minus is taken only as the first character
        // of a number. Any other character outside an entity is dropped. Example: "-1.5&#215;2"
        // gives "-1.5", "&#215;", "2".
        ArrayList<String> fin = new ArrayList<>();
        boolean isEntity = false;
        boolean digitPrevious = false;
        for(int i = 0; i < part_str.length(); ++i){
            if(part_str.charAt(i) == '&') {
                fin.add("&");
                isEntity = true;
                digitPrevious = false;

            }
            else if(isEntity && part_str.charAt(i) != ';'){
                fin.set(fin.size() - 1, fin.get(fin.size() - 1) + part_str.charAt(i));
            }
            else if (isEntity && part_str.charAt(i) == ';'){
                fin.set(fin.size() - 1, fin.get(fin.size() - 1) + ";");
                isEntity = false;
                digitPrevious = false;
            }

            else if (!digitPrevious && (isDigit(part_str.charAt(i)) || isPoint(part_str.charAt(i)) || isMinus(part_str.charAt(i)))){
                fin.add("" + part_str.charAt(i));
                isEntity = false;
                digitPrevious = true;
            }
            else if (digitPrevious && (isDigit(part_str.charAt(i)) || isPoint(part_str.charAt(i)))){
                fin.set(fin.size() - 1, fin.get(fin.size() - 1) + part_str.charAt(i));
            }
        }
        // Each token is written to the log at info level.
        for(int i = 0; i < fin.size(); ++i){
            Log.i("Str ", fin.get(i));
        }
        return fin;
    }

    /**
     * Turns the answer fraction into its display form. An improper fraction becomes a mixed
     * number, a negative proper fraction gets the "-" whole marker, and a zero numerator leaves
     * the whole 0. An answer with both fraction slots empty is returned untouched.
     */
    private ArrayList<String> simplify_frac(ArrayList<String> data_result){
        if(data_result.get(2).equals("") && data_result.get(3).equals("")){
            return data_result;
        }
        else{
            String part1;
            // The slots hold integer strings by now. They still go through solve_part and the
            // scaling below, as in solve_numer_denom, with factor reset before each side.
            factor = new BigDecimal("1");
            part1 = solve_part(data_result.get(2));
            BigDecimal fac1 = factor;
            factor = new BigDecimal("1");
            String part2 = solve_part(data_result.get(3));
            BigDecimal fac2 = factor;
            BigDecimal numer = new BigDecimal(part1);
            BigDecimal denom = new BigDecimal(part2);
            numer = numer.multiply(fac2);
            denom = denom.multiply(fac1);

            while ((numer.compareTo(numer.setScale(0, RoundingMode.HALF_UP)) != 0) ){
                numer = numer.multiply(new BigDecimal("10"));
                denom = denom.multiply(new BigDecimal( 10));
            }
            while ((denom.compareTo(denom.setScale(0, RoundingMode.HALF_UP)) != 0)){
                denom = denom.multiply(new BigDecimal(10));
                numer = numer.multiply(new BigDecimal(10));
            }
            BigInteger intnumer = numer.toBigInteger();
            BigInteger intdenom = denom.toBigInteger();
            BigInteger gcd = gcd(intnumer.abs(), intdenom.abs());
            intnumer = intnumer.divide(gcd);
            intdenom = intdenom.divide(gcd);

            // A "-" marker is first turned into a negative numerator, so the sign rules below see
            // a signed value.
            if(data_result.get(1).equals("-")){
                intnumer = intnumer.multiply(new BigInteger("-1"));
                data_result.set(1, "");
            }

            BigInteger s_whole;
            if(!data_result.get(1).equals("")) {
                s_whole = new BigInteger(data_result.get(1));
            }
            else{
                s_whole = new BigInteger("0");
            }
            BigDecimal s_wholetrue;
            BigInteger s_numertrue;
            BigInteger s_denomtrue;
            s_wholetrue = new BigDecimal(s_whole);
            s_numertrue = intnumer;
            s_denomtrue = intdenom;

            // The denominator is made positive here, and its sign goes to the whole.
            if(s_denomtrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrue = s_wholetrue.multiply(new BigDecimal("-1"));
                // A zero whole cannot carry the sign, so the numerator takes it.
                if(s_wholetrue.compareTo(new BigDecimal("0")) == 0) s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
                s_denomtrue = s_denomtrue.multiply(new BigInteger("-1"));
            }
            // Same sign rules as calc_frac: both negative become positive, and one negative puts
            // the minus on both.
            if(s_wholetrue.compareTo(new BigDecimal("0")) < 0 && s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrue = s_wholetrue.multiply(new BigDecimal("-1"));
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_wholetrue.compareTo(new BigDecimal("0")) < 0){
                s_numertrue = s_numertrue.multiply(new BigInteger("-1"));
            }
            else if(s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_wholetrue = s_wholetrue.multiply(new BigDecimal("-1"));
            }

            // For an improper fraction the truncated signed quotient is added to the whole and the
            // remainder kept positive. Example: a single input fraction -5 over 3 gives whole 0
            // and numerator -5; -5/3 truncates to -1 and the remainder is 2, so the answer is -1
            // 2/3.
            if(s_numertrue.abs().divide(s_denomtrue).compareTo(new BigInteger("1")) >= 0){
                s_wholetrue = s_wholetrue.add(new BigDecimal(s_numertrue.divide(s_denomtrue.abs())));
                s_numertrue = s_numertrue.abs().mod(s_denomtrue);
            }
            else if(s_wholetrue.compareTo(new BigDecimal("0")) < 0 && s_numertrue.compareTo(new BigInteger("0")) < 0){
                s_numertrue = s_numertrue.abs();
            }
            // A zero numerator also clears the denominator, so both slots are emptied below.
            if(s_numertrue.compareTo(new BigInteger("0")) == 0){
                s_denomtrue = new BigInteger("0");
            }

            if(s_numertrue.compareTo(new BigInteger("0")) == 0){
                data_result.set(2, "");
            }
            else if(s_wholetrue.toBigInteger().equals(new BigInteger("0")) && s_numertrue.compareTo(new BigInteger("0")) < 0){
                data_result.set(1, "-");
                data_result.set(2, s_numertrue.abs().toString());
            }
            else {
                data_result.set(2, s_numertrue.toString());
            }
            if(s_denomtrue.compareTo(new BigInteger("0")) == 0) {
                data_result.set(3, "");
            }
            else {
                data_result.set(3, s_denomtrue.toString());
            }
            // A zero whole leaves the slot as it is, holding "" or the "-" marker, unless the
            // numerator is empty too: then the answer is 0.
            if(!s_wholetrue.toBigInteger().equals(new BigInteger("0")) || data_result.get(2).equals("")) {
                data_result.set(1, s_wholetrue.toBigInteger().toString());
            }
        }
        return data_result;
    }






    /**
     * True only for the four operator entities; brackets are not operators.
     */
    private Boolean isOperation(String str){
        return str.equals("&#43;") || str.equals("&#8722;") || str.equals("&#215;") || str.equals("&#247;");
    }
    private boolean isBracket(String str){
        return str.equals("&#40;") || str.equals("&#41;");
    }
    /**
     * Only the ASCII digits 0 to 9 count.
     */
    private boolean isDigit(char sym){
        switch (sym){
            case '0':
            case '1':
            case '2':
            case '3':
            case '4':
            case '5':
            case '6':
            case '7':
            case '8':
            case '9':
                return true;
        }
        return false;
    }
    private boolean isMinus(char sym){
        return sym == '-';
    }
    private boolean isPoint(char sym){
        return sym == '.';
    }
}
