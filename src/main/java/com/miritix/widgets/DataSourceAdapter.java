package com.miritix.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import app.StringUtils;
import app.data.ChangeEvent;
import app.data.DataSource;
import app.data.ListDataSource;
import app.data.OnChanged;

import com.miritix.app.App;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Creating a custom adapter is sometimes just to much work, especially if you intent to just bind data to some simple views.
 * Some helper classes have been added to this framework that try to minimize the effort of you writing those types of adapter.
 * The DataSourceAdapter is a {@link com.nhaarman.listviewanimations.ArrayAdapter} extension, but it does not hold the actual data, it is just a glue between the
 * DataSource and a custom {@link com.miritix.widgets.AdapterViewProxy}, that you can assign on the constructor. You can of course also use this class
 * without assigning an viewProxy, in that case you must have a default adapter view proxy, like a TextView, or a view with and id R.id.text1 in it.<br><br>
 * <p/>
 * One of the most powerful extra features is that you now have the option to supply an extra custom AdapterViewProxy,
 * (see the hint {@link com.miritix.widgets.ResourceAdapterViewProxy}) In that case you only have to say:
 * <pre>
 * DataSource&lt;Facility&gt; data = ...
 * DataSourceAdapter&lt;Facility&gt; adapter = new DataSourceAdapter&lt;Facility&gt;(data, new ResourceAdapterViewProxy&lt;Facility&gt;(this, R.layout.facility_row, new AdapterViewBinder&lt;Facility&gt;() {
 * public void bindView(int index, View view, Facility facility){
 * TextView address = (TextView) view.findViewById(R.id.address);
 * address.setText(facility.getAddress()+", "+facility.getZip()+" "+facility.getCity());
 * TextView distance = (TextView) view.findViewById(R.id.distance);
 * LatLng position = getCurrentLocation();
 * if(position != null){
 * distance.setText(GeoLocationUtils.toReadableString(GeoLocationUtils.distance(position, facility.getLocation()).bearing) );
 * }
 * ViewGroup phones = (ViewGroup) view.findViewById(R.id.phones);
 * TextView number = (TextView) view.findViewById(R.id.number);
 * phones.removeAllViews();
 * for(String phone : facility.getPhoneNumbers()){
 * TextView tv = number;
 * if(phones.getChildCount() > 0 ){
 * tv = new TextView(MainActivity.this);
 * tv.setLayoutParams(number.getLayoutParams());
 * }
 * tv.setText(phone);
 * phones.addView(tv);
 * }
 * }
 * }));
 * view.setAdapter(adapter);
 * </pre>
 */
public class DataSourceAdapter<T> extends ArrayAdapter<T> implements OnChanged<DataSource<T>>, Filterable, Searchable, SpinnerAdapter, AdapterViewProxy<T> {
    /**
     * The context is only set through the Context constructors or setContext; inflate needs it
     * before the default createView runs.
     */
    private Context context;
    private LayoutInflater inflater;
    private DataSource<T> dataSource;
    private boolean isDropdownView;
    private int resId = -1;
    private AdapterViewProxy<T> viewProxy;
    /**
     * The rows of the last filter of a non-searchable source, shown instead of the source's while
     * set; the source itself keeps all its rows.
     */
    private List<T> filtered;

    /**
     * A null proxy makes the adapter its own proxy, using resId and the text1 binding.
     */
    public DataSourceAdapter(DataSource<T> dataSource, AdapterViewProxy<T> proxy) {
        super(dataSource);
        setDataSource(dataSource);
        if (proxy != null)
            viewProxy = proxy;
        else viewProxy = this;
    }


    public boolean isDropdownView() {
        return isDropdownView;
    }

    @SuppressWarnings("unused")
    public DataSourceAdapter(Context context) {
        this(context, android.R.layout.simple_list_item_1);
    }

    @SuppressWarnings("unused")
    public DataSourceAdapter(Context context, int resId) {
        // Chains to a fresh ListDataSource, so a Context-built adapter starts empty.
        this((AdapterViewProxy<T>) null);
        this.resId = resId;
        setContext(context);
    }

    @SuppressWarnings("unused")
    public DataSourceAdapter(AdapterViewProxy<T> proxy) {
        this(new ListDataSource<T>(), proxy);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The flag is true only while the superclass builds a dropdown row, so a proxy can check
        // isDropdownView during that call.
        this.isDropdownView = true;
        View v = super.getDropDownView(position, convertView, parent);
        this.isDropdownView = false;
        return v;
    }

    @Override
    public int getCount() {
        return filtered != null ? filtered.size() : getDataSource().size();
    }

    @Override
    public T getItem(int index) {
        return filtered != null ? filtered.get(index) : getDataSource().get(index);
    }

    @Override
    public long getItemId(int index) {
        // The id is the position, so ids shift when items are inserted or removed.
        return index;
    }

    @Override
    public View getView(int index, View view, ViewGroup group) {
        if (view == null) {
            // A recycled view skips creation but is always rebound, so bindView must reset every
            // field it sets.
            view = viewProxy.createView(index, getItem(index));
        }
        viewProxy.bindView(index, view, getItem(index));
        return view;
    }

    public void onChanged(DataSource<T> sender, ChangeEvent change) {
        notifyDataSetChanged();
    }

    public DataSource<T> getDataSource() {
        return dataSource;
    }

    @SuppressWarnings("unchecked")
    public void setDataSource(DataSource<T> dataSource) {
        if (this.dataSource != null) {
            // Unhooks from the previous source so its changes no longer refresh this adapter.
            this.dataSource.removeOnChangedListener(this);
        }
        this.dataSource = dataSource;
        try {
            // The superclass keeps its own item list in the private field mItems; pointing it at
            // the data source makes inherited operations act on the same list. A failure is only
            // printed, and the two can then differ.
            Field f = ArrayAdapter.class.getDeclaredField("mItems");
            f.setAccessible(true);
            f.set(this, dataSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.dataSource.addOnChangedListener(this);
        // Refreshes views at once, since the new source fires nothing until it changes.
        notifyDataSetChanged();
    }

    public String toString(Object o) {
        return StringUtils.getDefaultTextConverter().toString(o);
    }

    public Filter getFilter() {
        // A searchable source filters itself, so this filter returns no results and publishes
        // nothing; the source is expected to report its change through onChanged.
        if (dataSource != null && dataSource instanceof Searchable) {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    if (dataSource != null && dataSource instanceof Searchable) {
                        ((Searchable) dataSource).search(constraint.toString());
                    }
                    return null;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {

                }
            };
        } else {
            return new Filter() {

                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Matching is a case-sensitive prefix test on each item's text form. Example:
                    // "Ap" matches "Apple" but not "apple".
                    String search = constraint.toString();
                    ArrayList<T> results = new ArrayList<T>();
                    FilterResults filterResults = new FilterResults();
                    for (int i = 0; i < getDataSource().data().size(); i++) {
                        if (DataSourceAdapter.this.toString(getDataSource().data().get(i)).startsWith(search)) {
                            results.add(getDataSource().data().get(i));
                        }
                    }
                    // The filtered list is shown by publishResults, and the source is left
                    // unchanged.
                    filterResults.values = results;
                    filterResults.count = results.size();
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filtered = (List<T>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
    }

    public void search(String searchText) {
        if (dataSource != null && dataSource instanceof Searchable) {
            ((Searchable) dataSource).search(searchText);
        }
    }

    @Override
    public View createView(int index, T data) {
        return inflate(resId);
    }

    public View inflate(int resId) {
        // The inflater is created lazily, so a null context fails here on first use.
        if (inflater == null)
            this.inflater = LayoutInflater.from(getContext());
        // Inflating without a parent means root layout params from the resource are ignored.
        return inflater.inflate(resId, null);
    }

    @Override
    public void bindView(int index, View view, T data) {
        if (view instanceof TextView) {
            ((TextView) view).setText(toString(data));
        } else {
            // Falls back to a child with android.R.id.text1, which matches
            // android.R.layout.simple_list_item_1.
            view = view.findViewById(android.R.id.text1);
            if (view != null && view instanceof TextView) {
                ((TextView) view).setText(toString(data));
            } else {
                App.log().warn(this, "bindView failed, no textview found, when using the default datasourceadapter passing a resource id of a textview or a complex view that contains a android.R.id.text1");
            }
        }
    }

    @SuppressWarnings({"unused"})
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @SuppressWarnings({"unused"})
    public AdapterViewProxy<T> getViewProxy() {
        return viewProxy;
    }

    @SuppressWarnings({"unused"})
    public void setViewProxy(AdapterViewProxy<T> viewProxy) {
        this.viewProxy = viewProxy;
    }

    public void onDestroy() {
        // Call when the owner is destroyed, or the data source keeps a reference to this adapter.
        dataSource.removeOnChangedListener(this);
    }
}
