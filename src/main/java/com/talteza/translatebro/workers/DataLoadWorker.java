package com.talteza.translatebro.workers;

import android.content.Context;

import com.talteza.translatebro.data.DataItem;

import java.util.List;

public interface DataLoadWorker {
    //returns the loaded items
    //Params are:
    //the task itself from where async we post on progress updates
    //the items to be processed
    List<? extends DataItem> execute(DataItemTask task, DataItem[] params);
    
    //whether the task must sort the list once loading is done
    boolean doSortItems();
    
    /**
     * Decides whether the task may start; displayPrompt lets it ask the user to connect.
     */
    boolean checkConditions(Context context, boolean displayPrompt);
    
    int r_string_no_data();
}
