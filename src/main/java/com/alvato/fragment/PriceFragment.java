/*
 * Holds a price range filter picked on a two-thumb seek bar. The bar calls back into this fragment
 * with both thumb values, which are stored as the minimum and maximum and shown in two labels.
 * Callers read the range back through getSelectedPrices as a two-item string list, minimum first.
 * Callers share one static instance until the fragment detaches.
 */
package com.alvato.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvato.R;
import com.alvato.customView.SeekBarWithTwoThumb;

import java.util.ArrayList;
import java.util.List;

public class PriceFragment extends Fragment implements SeekBarWithTwoThumb.SeekBarChangeListener {
    private static PriceFragment priceFragment;
    /**
     * Both values are reset to 0 in onCreate and change only when the seek bar reports a move, so
     * an untouched bar yields "0" and "0".
     */
    private int maxRange, minRange;
    private Context context;
    private List<String> listPrices;
    private SeekBarWithTwoThumb seekBarPrice;
    private TextView tvMaxRange, tvMinRange;

    /**
     * Lazily creates one instance held in a static field, so every caller shares the same fragment
     * until it is detached; the next call after that makes a new one.
     */
    public static PriceFragment getInstance() {
        if (priceFragment == null) {
            priceFragment = new PriceFragment();
        }
        return priceFragment;
    }

    public PriceFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        maxRange = 0;
        minRange = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_price_filter, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        seekBarPrice = (SeekBarWithTwoThumb) view.findViewById(R.id.seekbar_price);
        tvMaxRange = (TextView) view.findViewById(R.id.tv_max_range);
        tvMinRange = (TextView) view.findViewById(R.id.tv_min_range);
        seekBarPrice.setSeekBarChangeListener(this);
    }

    /**
     * Reuses one list and clears it on each call, so a list returned earlier is overwritten by a
     * later call; thumbs at 200 and 800 give ["200", "800"].
     */
    public List<String> getSelectedPrices() {
        if (listPrices == null) {
            listPrices = new ArrayList<String>();
        }
        listPrices.clear();
        listPrices.add(minRange + "");
        listPrices.add(maxRange + "");
        return listPrices;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the static field makes getInstance build a fresh fragment next time instead of
        // returning this detached one.
        priceFragment = null;
    }

    @Override
    public void SeekBarValueChanged(int Thumb1Value, int Thumb2Value) {
        Log.d("PriceFragment", "SeekBarValueChanged(): Thumb1Value: " + Thumb1Value + ", Thumb2Value: " + Thumb2Value);
        // Thumb1Value is taken as the minimum and Thumb2Value as the maximum, and the labels below
        // use the same mapping.
        minRange = Thumb1Value;
        maxRange = Thumb2Value;
        tvMinRange.setText("\u20B9  " + Thumb1Value);
        tvMaxRange.setText("\u20B9  " + Thumb2Value);
    }
}
