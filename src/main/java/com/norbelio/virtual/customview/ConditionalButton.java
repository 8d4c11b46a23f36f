/*
 * Ties a button's enabled state to a set of EditTexts. Each added field gets the same TextWatcher.
 * After an edit, the button is enabled only when every tracked field is non-empty, and it is
 * disabled when the edited field becomes empty.
 */
package com.norbelio.virtual.customview;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/** 根据EditText内容控制按钮是否可点击 */
public class ConditionalButton {

    protected List<EditText> editTexts = new ArrayList<>();

    protected View button;

    public ConditionalButton(View button){
        this.button = button;
        // The button starts enabled whatever the fields hold; only later edits change it.
        this.button.setEnabled(true);
    }

    public void addEditText(EditText editText){
        editTexts.add(editText);
        editText.addTextChangedListener(watcher);
    }

    public void addEditTexts(List<EditText> newEditTexts){
        editTexts.addAll(newEditTexts);
        for(EditText editText : newEditTexts) {
            editText.addTextChangedListener(watcher);
        }
    }

    public void clearEditTexts(){
        // Only empties the list: the watcher stays attached, so those fields still trigger it but
        // are no longer checked.
        editTexts.clear();
    }

    /** EditText监听 */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // With fields A and B, filling A while B is empty leaves the state alone, filling B
            // then enables the button, and clearing A disables it.
            if(s.length() > 0){
                if(allFieldsFilled()){
                    enableButton();
                }
            }else{
                disableButton(false);
            }
        }
    };

    /** 所有的EditText内容是否都有效 */
    private boolean allFieldsFilled(){
        boolean allFilled = true;
        for(EditText editText : editTexts){
            if(editText.getText().toString().isEmpty()){
                allFilled = false;
                break;
            }
        }
        return allFilled;
    }

    /** 使按钮可点击 */
    protected void enableButton(){
        if(!button.isEnabled()){
            button.setEnabled(true);
        }
    }

    /** 更新按钮状态为不可点击 */
    protected void disableButton(boolean force){
        // With force set, setEnabled(false) is called even when the button is already disabled.
        boolean shouldDisable = button.isEnabled() || force;
        if (shouldDisable) {
            button.setEnabled(false);
        }
    }

}
