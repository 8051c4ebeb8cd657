/*
 * Shows a list of TransactionDetail items as rows built from the row_of_visits_data layout,
 * writing the date, merchant name and amount into three text columns. The constructor keeps the
 * list and stores the activity's inflater in a static field, and getView uses both, so getView
 * relies on a constructor having run before it. Each new adapter overwrites that shared inflater.
 * getView reuses a recycled row when one is passed, finds each column by its resource name and
 * sets the text color by row position.
 */
package com.drasato.epoints.controller.view_adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.drasato.epoints.MyApp;
import com.drasato.epoints.model.server_models.TransactionDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * the adapter between the visits data & the visit row views
 **/

public class TransactionAdapter extends ArrayAdapter<TransactionDetail> {
    private final Activity _context;
    private static LayoutInflater _inflater = null;
    private List<TransactionDetail> _list;

    public TransactionAdapter(Activity context, List<TransactionDetail> lst) {
        super(context, R.layout.row_of_visits_data, lst);
        _context = context;
        _list = lst;
        _inflater = _context.getLayoutInflater();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A new row is inflated only when nothing is recycled, so every column has to be written
        // on each call to clear the old row's values.
        if (convertView == null) {
            rowView = _inflater.inflate(R.layout.row_of_visits_data,
                    null);
        }
        TransactionDetail transactionDetail = _list.get(position);
        List<String> rowData = new ArrayList<String>();
        rowData.add(transactionDetail.getDate());
        rowData.add(transactionDetail.getMerchantName());
        rowData.add(transactionDetail.getAmount());
        TextView columnView;
        // The i < 3 bound stops at three columns: with the three values added above, i runs 0, 1,
        // 2 and fills row_column_1 to row_column_3 in that order.
        for (int i = 0; i < rowData.size() && i < 3; i++) {

            // Column ids are looked up by name at run time in MyApp's package, and getIdentifier
            // returns 0 when no id has that name.
            columnView = (TextView) rowView.findViewById(MyApp.getContext().getResources()
                    .getIdentifier("row_column_" + (i + 1), "id", MyApp.getContext().getPackageName()));
            columnView.setText(rowData.get(i));
            // Only the first row is given ColorA; other rows get a plain TextView's color back, as
            // the row may be a recycled first row.
            if (position == 0) {
                columnView.setTextColor(_context.getResources().getColor(R.color.ColorA));
            } else {
                columnView.setTextColor(new TextView(_context).getTextColors());
            }

        }

        return rowView;
    }
}
