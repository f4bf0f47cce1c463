/*
 * Shows a configuration form with one parameter field and four value fields, titled from the
 * "guideName" argument. Each field has its own text watcher that caps the typed number at 255,
 * sets the field's background by whether it holds text, and moves the cursor to the end. The
 * fragment also reconfigures the host activity's title bar, putting in a back icon that pops the
 * fragment back stack. onCreateView inflates the layout, binds the fields, then sets up the title,
 * in that order.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class k1SetConfigFragment extends k1AccessoriesBaseFragment implements View.OnClickListener{

    /**
     * Root of the inflated layout; itinView finds every field through it, so it must be assigned
     * before itinView runs.
     */
    private View view;
    private ImageButton actionBack;
    private TextView menuLeftName;
    private RelativeLayout mTitlt_rl,config_add_rl;
    /**
     * Text placed before " Config" in the title bar, read from the fragment arguments.
     */
    private String guideNameFlag;
    private EditText para_ed,value_ed_1,value_ed_2,value_ed_3,value_ed_4;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_set_z_wave_config, null);
        // Read before initActionTitle builds the title from it; otherwise the title would read
        // "null Config".
        guideNameFlag = getArguments().getString("guideName");
        itinView();
        initActionTitle();
        return view;
    }

    /**
     * Works on views owned by the host activity, not this fragment's layout: shows the center
     * title, swaps the back icon and routes its clicks here, and hides the right-hand image
     * button.
     */
    private void initActionTitle(){
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView title=(TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        title.setVisibility(View.VISIBLE);
        title.setText(guideNameFlag + " Config");

        actionBack.setImageResource(R.drawable.k1_settings_white_back);
        actionBack.setOnClickListener(this);

        ImageButton right = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        right.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // Only the back button id has a case; a click from any other view using this listener
        // falls to default and does nothing.
        switch (view.getId()){
            case com.module.cloud.R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
    }

    /**
     * Binds the form fields and attaches one watcher per field; the five watchers differ only in
     * the field they read and write.
     */
    private void itinView(){
        para_ed = (EditText) view.findViewById(R.id.para_ed);
        value_ed_1 = (EditText) view.findViewById(R.id.value_ed_1);
        value_ed_2 = (EditText) view.findViewById(R.id.value_ed_2);
        value_ed_3 = (EditText) view.findViewById(R.id.value_ed_3);
        value_ed_4 = (EditText) view.findViewById(R.id.value_ed_4);
        config_add_rl = (RelativeLayout) view.findViewById(R.id.add_rl);
        config_add_rl.setOnClickListener(this);
        para_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = para_ed.getText().toString();
                if(text != null && text.length() != 0){
                    int value = Integer.valueOf(text);
                    // Typing "300" gives 300, which is above 255, so the field becomes "255"; that
                    // setText fires this watcher again, and on the second pass 255 is not above
                    // the limit, so the nesting stops after one level.
                    if(value > 255){
                        para_ed.setText("255");
                    }
                    // Any non-empty value, capped or not, gets the k1_home_disarm background;
                    // emptying the field switches it to k1_config_ed.
                    para_ed.setBackgroundColor(getResources().getColor(R.color.k1_home_disarm));
                }
                else{
                    para_ed.setBackgroundColor(getResources().getColor(R.color.k1_config_ed));
                }
                // Puts the cursor after the current text, so after a cap it sits after "255" and
                // further typing appends.
                para_ed.setSelection(para_ed.getText().toString().length());
            }
        });
        value_ed_1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same cap at 255, background choice and cursor placement as the parameter field,
                // applied to value_ed_1.
                String text = value_ed_1.getText().toString();
                if(text != null && text.length() != 0){
                    int value = Integer.valueOf(text);
                    if(value > 255){
                        value_ed_1.setText("255");
                    }
                    value_ed_1.setBackgroundColor(getResources().getColor(R.color.k1_home_disarm));
                }
                else{
                    value_ed_1.setBackgroundColor(getResources().getColor(R.color.k1_config_ed));
                }
                value_ed_1.setSelection(value_ed_1.getText().toString().length());
            }
        });
        value_ed_2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the parameter field, applied to value_ed_2.
                String text = value_ed_2.getText().toString();
                if(text != null && text.length() != 0){
                    int value = Integer.valueOf(text);
                    if(value > 255){
                        value_ed_2.setText("255");
                    }
                    value_ed_2.setBackgroundColor(getResources().getColor(R.color.k1_home_disarm));
                }
                else{
                    value_ed_2.setBackgroundColor(getResources().getColor(R.color.k1_config_ed));
                }
                value_ed_2.setSelection(value_ed_2.getText().toString().length());
            }
        });
        value_ed_3.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the parameter field, applied to value_ed_3.
                String text = value_ed_3.getText().toString();
                if(text != null && text.length() != 0){
                    int value = Integer.valueOf(text);
                    if(value > 255){
                        value_ed_3.setText("255");
                    }
                    value_ed_3.setBackgroundColor(getResources().getColor(R.color.k1_home_disarm));
                }
                else{
                    value_ed_3.setBackgroundColor(getResources().getColor(R.color.k1_config_ed));
                }
                value_ed_3.setSelection(value_ed_3.getText().toString().length());
            }
        });
        value_ed_4.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the parameter field, applied to value_ed_4.
                String text = value_ed_4.getText().toString();
                if(text != null && text.length() != 0){
                    int value = Integer.valueOf(text);
                    if(value > 255){
                        value_ed_4.setText("255");
                    }
                    value_ed_4.setBackgroundColor(getResources().getColor(R.color.k1_home_disarm));
                }
                else{
                    value_ed_4.setBackgroundColor(getResources().getColor(R.color.k1_config_ed));
                }
                value_ed_4.setSelection(value_ed_4.getText().toString().length());
            }
        });
    }

}
