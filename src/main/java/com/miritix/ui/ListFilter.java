/*
 * Adds a search box above a list and routes its queries. Typing restarts a 500 ms timer whose job
 * runs search(). The keyboard's Done, Go or Search action, and the search icon, search straight
 * away. search(String) hands the text to a Searchable if one is set, otherwise to the list's
 * adapter if that adapter is Searchable, otherwise to the ListView's own text filter. The list can
 * be found at attach time from the listId attribute, as a view inside this view's parent. The UI
 * is built in onFinishInflate when inflated from XML, or in the one-argument constructor when
 * created in code.
 */
package com.miritix.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.StringUtils;

import com.miritix.LParams;
import com.miritix.app.App;
import com.miritix.widgets.Searchable;

public class ListFilter extends LinearLayout implements TextView.OnEditorActionListener, TextWatcher {

    private EditText searchInput;
    private View searchIcon;
    private View cancelIcon;
    private View loadingIcon;
    private ListView list;
    private Searchable searchable;
    /**
     * -1 means no listId attribute was given, and onAttachedToWindow then only logs.
     */
    private int listId = -1;
    private ImageView filterIcon;
    private boolean searchOnTextChanged = true;
    
    /**
     * Delay in milliseconds between the last text change and the automatic search.
     */
    private int autoSearchAfter = 500;
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ListFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }
    public ListFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        if(!isInEditMode())
            init(attrs);
    }
    public ListFilter(Context context) {
        super(context);
        init(null);
        // Not inflated, so onFinishInflate never builds the UI.
        createUi();
    }
    
    private void init(AttributeSet attrs) {
        App.log().info(this,"init");
        
        setOrientation(VERTICAL);
        
        // attrs is null when built from code, so listId keeps -1.
        if(attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ListFilter, 0, 0);
            // The TypedArray is recycled once the id has been read, as the platform requires.
            listId = a.getResourceId(R.styleable.ListFilter_listId, -1);
            a.recycle();
        }
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // In the layout editor the search bar is not built, so the preview shows only XML
            // children.
            if(!isInEditMode()) {
                createUi();
            }
        } catch(Throwable x) {

        }
    }
    
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        
        try {
            // The id is looked up in the parent, so the list must sit inside the same parent as
            // this view. Any failure, including a non-ListView target, is logged rather than
            // thrown.
            if(listId != -1) {
                    setListView((ListView) ((ViewGroup)getParent()).findViewById(listId));
            } else App.log().info(this,"ListFilter no list id attr");
        } catch(Throwable x) {
            if(!isInEditMode())
                App.log().error(x,"ListFilter.listId must be a listview and be a child of the listfilters parent");
        }
        
    }
    
    /**
     * Requires createUi to have run, since filterIcon is only assigned there.
     */
    public void setFilterButton(int res, OnClickListener onClick) {
        filterIcon.setVisibility(View.VISIBLE);
        filterIcon.setImageResource(res);
        filterIcon.setOnClickListener(onClick);
        
    }
    
    private void createUi() {
        View v = inflate(getContext(), R.layout.listfilter, null);
        v.setLayoutParams(LParams.linear().matchWrap().build());
        // Index 0 puts the search bar above any children declared inside this ListFilter in XML.
        addView(v,0);
        searchIcon = findViewById(R.id.searchIcon);
        cancelIcon = findViewById(R.id.cancelIcon);
        filterIcon = (ImageView) findViewById(R.id.filterIcon);
        loadingIcon = findViewById(R.id.loadingIcon);
        searchInput = (EditText) findViewById(R.id.searchInput);
        
        if(!isInEditMode()) {
            
            // Making Search the keyboard action is what sends IME_ACTION_SEARCH to onEditorAction.
            searchInput.setImeActionLabel("Search",EditorInfo.IME_ACTION_SEARCH);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setOnEditorActionListener(this);
            searchInput.addTextChangedListener(this);
            
            // Clearing the text also fires onTextChanged, so one tap searches with null at once
            // and again with empty text after the delay.
            cancelIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelIcon.setVisibility(View.GONE);
                    searchInput.setText(null);
                    // do a search after erasing the text 
                    search(null);
                    
                } 
            });
            
            searchIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty box is not searched from the icon. Clearing is done with the cancel
                    // icon instead.
                    if(StringUtils.isNotEmpty(getSearchText()))
                        search();
                }
            });
        }
    }
    
    public void setSearchable(Searchable searchable) {
        this.searchable = searchable;
    }

    public void setListView(ListView list) {
        this.list = list;
        // Text filtering lets setFilterText in search() filter the adapter's rows.
        list.setTextFilterEnabled(true);
        
    }
    
    public String getSearchText() {
        return searchInput.getText().toString();
    }
    
    public void setHint(String txt){
    	this.searchInput.setHint(txt);
    }
    
    public void setSearchText(String txt){
    	this.searchInput.setText(txt);
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int cont, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, final int start, final int before, final int count) {
        // Debounce: each change cancels the pending job and reposts it. For "cat" typed with keys
        // 200 ms apart, only one search runs, 500 ms after the "t".
        searchHandler.removeCallbacks(searchJob);
        searchHandler.postDelayed(searchJob, getAutoSearchAfter());
        // set icon for remove
        cancelIcon.setVisibility(StringUtils.isEmpty(searchInput.getText().toString()) ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done, Go and Search are handled alike. The keyboard is hidden before searching, and true
        // consumes the action. If an exception is thrown, it is logged and false lets default
        // handling run.
        if(actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEARCH) {
            try {
                ((InputMethodManager)getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 
                            InputMethodManager.HIDE_NOT_ALWAYS);
                
                search();
                return true;
            } catch(Exception x) {
                App.log().error(this,x);
            }
        }
        return false;
    }

    /**
     * A Handler built this way binds to the constructing thread's Looper, so searchJob runs on the
     * thread that created the view.
     */
    Handler searchHandler = new Handler();
    Runnable searchJob = new Runnable() {

        @Override
        public void run() {
            search();
        }
        
        
    };
    
    public void search() {
        search(searchInput.getText().toString());
    }
    
    
    long lastKeyPress = -1; 
    boolean loading = false;
    
    /**
     * A Searchable found on the adapter is cached through setSearchable. Later searches go
     * straight to it, even if the list's adapter changes. For a plain list, null or empty text
     * clears the filter. Errors are logged, not thrown.
     */
    public void search(String txt) {
        try {
            App.log().debug(this,"searching for: %s",txt);

            if(searchable == null && list == null)
                App.log().warn(this,"ListFilter Search event but nothing to handle it !! set a list or a searchable");
            
            if(searchable != null) {
                searchable.search(txt);
            } else if(list != null) {
                if(searchable == null && list.getAdapter() instanceof Searchable) {
                    setSearchable((Searchable) list.getAdapter());
                    searchable.search(txt);
                } else 
                    if(StringUtils.isNotEmpty(txt)) {
                        list.setFilterText(txt);
                    } else {
                        list.clearTextFilter();
                    }
            }
        } catch (Throwable err) {
            App.log().error(this, err);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Swaps the search icon for the loading indicator. It does not block further searches.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        loadingIcon.setVisibility(loading ? VISIBLE : GONE);
        searchIcon.setVisibility(loading ? GONE : VISIBLE);
    }

    public int getAutoSearchAfter() {
        return autoSearchAfter;
    }

    public boolean isSearchOnTextChanged() {
        return searchOnTextChanged;
    }

    public void setSearchOnTextChanged(boolean searchOnTextChanged) {
        this.searchOnTextChanged = searchOnTextChanged;
    }
}
