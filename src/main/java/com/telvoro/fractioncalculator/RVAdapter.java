/*
 * Shows each string of a list of HTML snippets in its own RecyclerView row, rendered in the row's
 * myWebView. The list is stored by reference, so its current size and contents drive the row count
 * and binding.
 */
package com.telvoro.fractioncalculator;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RVAdapter extends RecyclerView.Adapter<RVAdapter.SolutionsViewHolder> {
    public static class SolutionsViewHolder extends RecyclerView.ViewHolder{
        myWebView webview;

        SolutionsViewHolder(View itemView) {
            super(itemView);
            webview = itemView.findViewById(R.id.webview);
        }
    }
    List<String> solutions;

    public RVAdapter(List<String> solutions){
        this.solutions = solutions;
    }

    @Override
    public RVAdapter.SolutionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ad, parent, false);
        return new RVAdapter.SolutionsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RVAdapter.SolutionsViewHolder holder, int position) {
        // Passing null for the base URL and history URL loads the string directly as UTF-8 HTML.
        holder.webview.loadDataWithBaseURL(null, solutions.get(position), "text/html", "utf-8",null);
    }

    @Override
    public int getItemCount() {
        return solutions.size();
    }
}
