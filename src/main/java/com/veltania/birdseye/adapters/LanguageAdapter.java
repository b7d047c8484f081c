package com.veltania.birdseye.adapters;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.veltania.birdseye.R;
import com.veltania.birdseye.helper.BirdsEyeSharedPrefsHelper;
import com.veltania.birdseye.model.LanguageModel;

import java.util.ArrayList;

/**
 * Language choices. The row whose code matches the saved app language is marked as checked in the
 * ListView.
 */
public class LanguageAdapter extends ArrayAdapter<LanguageModel> {

  private Context mContext;
  private ArrayList<LanguageModel> languageList;

  public LanguageAdapter(Context context, ArrayList<LanguageModel> objects) {
    // android.R.id.text1 tells ArrayAdapter which field holds the text; getView below also sets
    // that field itself.
    super(context, R.layout.language_list_item, android.R.id.text1, objects);
    this.languageList = objects;
    this.mContext = context;
  }

  @Override public View getView(int position, View convertView, ViewGroup parent) {
    // assign the view we are converting to a local variable
    View v = convertView;
    CheckedTextView txtViewName;
    // first check to see if the view is null. if so, we have to inflate it
    if (v == null) {
      LayoutInflater inflater = LayoutInflater.from(getContext());
      v = inflater.inflate(R.layout.language_list_item, parent, false);
    }

    txtViewName = (CheckedTextView) v.findViewById(android.R.id.text1);
    LanguageModel model = getItem(position);
    txtViewName.setText(model.getName());

    // The comparison ignores case. The parent must be a ListView, or the cast throws. Rows are
    // only ever checked here, never unchecked.
    if (BirdsEyeSharedPrefsHelper.getAppLanguage(mContext).equalsIgnoreCase(model.getCode())) {
      Log.d("LanguageAdapter", "Checked Item position  from SharedPreferences is true");
      ((ListView)parent).setItemChecked(position, true);
    }
    // the view must be returned to our activity
    return v;
  }

}
