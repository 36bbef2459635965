package ca.norrivan.hgschoolapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * The String type parameter and the layout passed to super are not used for the data; getCount and
 * getView read itemlist directly.
 */
public class TodoListAdapter extends ArrayAdapter<String> {

    private LayoutInflater inflater;
    /**
     * Flattened display list: header items and task items in display order, so a ListView position
     * indexes it directly.
     */
    private ArrayList<TodoItem> itemlist;
    /**
     * Tasks the flat list is built from; refreshList replaces it with the provider's tasks, minus
     * completed ones unless includeCompleted is set.
     */
    private ArrayList<TodoItem> rawlist;
    /**
     * Distinct course names, sorted ignoring case; it is also passed to the edit dialog.
     */
    private ArrayList<String> courseList;
    /**
     * Course value that marks an item as a section header rather than a task; getView checks for
     * it before drawing a row.
     */
    public static final String SECTION_HEADER = "SECTION_HEADER";
    public int deleting = -1;

    /**
     * Read only by refreshList; when false, checked tasks are left out of rawlist.
     */
    public boolean includeCompleted;
    /**
     * When true, no header items are added and getView draws no header rows.
     */
    public boolean singleClass;

    /**
     * Source and sink for task data: findAll, updateTask, deleteTask and editTaskDialog are all
     * called on it.
     */
    public TodoProvider provider;
    /**
     * Handed unchanged to provider.editTaskDialog when a row is tapped.
     */
    TodoProvider.MSDTasks delegate;

    // Constructor
    public TodoListAdapter(final Activity context, ArrayList<TodoItem> list) {
        // During construction singleClass still holds its default false, so headers are always
        // added here; a later change to it takes effect on the next refreshList.
        super(context, R.layout.todolistitem);

        this.context = context;
        rawlist = list;
        inflater = context.getLayoutInflater();

        // create course section models
        courseList = new ArrayList<>();
        // The contains check is case-sensitive, so "Math" and "math" become two sections. Tasks
        // with an empty course never join courseList, so they do not appear in itemlist.
        for(TodoItem todoItem : rawlist) {
            if(!courseList.contains(todoItem.course) && todoItem.course.length() > 0)
                courseList.add(todoItem.course);
        }

        // create a sorted flat list
        itemlist = new ArrayList<>();
        Collections.sort(courseList, String.CASE_INSENSITIVE_ORDER);

        for(String course : courseList){

            if(!singleClass) {
                TodoItem i = new TodoItem(course, false, 0, TodoListAdapter.this.SECTION_HEADER);
                itemlist.add(i);
            }
            // get all tasks in the course and sort by date
            ArrayList<TodoItem> itemsIncourse = new ArrayList<>();
            for(TodoItem todoItem : rawlist){
                if(todoItem.course.equals(course))
                    itemsIncourse.add(todoItem);
            }
            // Tasks with an empty due date sort after dated ones, and two undated tasks compare
            // equal. Dated tasks are ordered by case-insensitive string comparison of the due-date
            // text.
            Collections.sort(itemsIncourse, new Comparator<TodoItem>() {
                @Override
                public int compare(TodoItem s1, TodoItem s2) {
                    Log.d("⭕️COMPARING", s1.duedate + " :: " + s2.duedate);
                    if(s1.duedate.isEmpty() && s2.duedate.isEmpty()) return 0;
                    if(s1.duedate.isEmpty()) return 1;
                    if(s2.duedate.isEmpty()) return -1;
                    return s1.duedate.compareToIgnoreCase(s2.duedate);
                }
            });

            itemlist.addAll(itemsIncourse);
        }
    }

    /**
     * Same grouping as the Activity constructor, but the adapter's base context is the
     * application-wide MySchoolDay.appContext. The layout inflater and the dialog context come
     * from the fragment's activity.
     */
    public TodoListAdapter(final Fragment context, ArrayList<TodoItem> list) {
        super(MySchoolDay.appContext, R.layout.todolistitem);

        this.context = context.getActivity();
        rawlist = new ArrayList<>();
        itemlist = new ArrayList<>();

        // Any exception during the build is logged and swallowed. itemlist then keeps whatever was
        // appended before the failure, which may be empty.
        try {
            rawlist = list;
            inflater = context.getActivity().getLayoutInflater();

            // compile section list
            courseList = new ArrayList<>();
            for(TodoItem todoItem : rawlist) {
                if(!courseList.contains(todoItem.course) && todoItem.course.length() > 0)
                    courseList.add(todoItem.course);
            }

            // create a sorted flat list
            itemlist = new ArrayList<>();
            Collections.sort(courseList, String.CASE_INSENSITIVE_ORDER);

            for(String course : courseList) {

                if(!singleClass) {
                    TodoItem i = new TodoItem(course, false, 0, TodoListAdapter.this.SECTION_HEADER);
                    itemlist.add(i);
                }

                // get all tasks in the course and sort by date
                ArrayList<TodoItem> itemsIncourse = new ArrayList<>();
                for(TodoItem todoItem : rawlist){
                    if(todoItem.course.equals(course))
                        itemsIncourse.add(todoItem);
                }
                Collections.sort(itemsIncourse, new Comparator<TodoItem>() {
                    @Override
                    public int compare(TodoItem s1, TodoItem s2) {
                        Log.d("⭕️COMPARING", s1.duedate + " :: " + s2.duedate);
                        if(s1.duedate.isEmpty() && s2.duedate.isEmpty()) return 0;
                        if(s1.duedate.isEmpty()) return 1;
                        if(s2.duedate.isEmpty()) return -1;
                        return s1.duedate.compareToIgnoreCase(s2.duedate);
                    }
                });

                itemlist.addAll(itemsIncourse);
            }

        } catch (Exception e) {
            Log.e("ToDoAdapter", e.getMessage());
        }
    }

    /**
     * Reloads every task from provider and rebuilds rawlist, courseList and itemlist; callers must
     * call notifyDataSetChanged afterwards to redraw.
     */
    private void refreshList() {

        ArrayList<TodoItem> list = provider.findAll();
        // rebuild the array list with respect to the include completed option
        rawlist = new ArrayList<>();

        for(TodoItem i : list) {
            // Drops a task only when it is checked and includeCompleted is false; every unchecked
            // task is kept.
            if(!(i.checked && !includeCompleted))
                rawlist.add(i);
        }

        try {

            // compile section list
            courseList = new ArrayList<>();
            for(TodoItem todoItem : rawlist) {
                if(!courseList.contains(todoItem.course) && todoItem.course.length() > 0)
                    courseList.add(todoItem.course);
            }

            // create a sorted flat list
            itemlist = new ArrayList<>();
            Collections.sort(courseList, String.CASE_INSENSITIVE_ORDER);

            for(String course : courseList) {

                // add course section
                if(!singleClass) {
                    TodoItem i = new TodoItem(course, false, 0, TodoListAdapter.this.SECTION_HEADER);
                    itemlist.add(i);
                }

                // get all tasks in the course and sort by date
                ArrayList<TodoItem> itemsIncourse = new ArrayList<>();
                for(TodoItem todoItem : rawlist){
                    if(todoItem.course.equals(course))
                        itemsIncourse.add(todoItem);
                }
                Collections.sort(itemsIncourse, new Comparator<TodoItem>() {
                    @Override
                    public int compare(TodoItem s1, TodoItem s2) {
                        Log.d("⭕️COMPARING", s1.duedate + " :: " + s2.duedate);
                        if(s1.duedate.isEmpty() && s2.duedate.isEmpty()) return 0;
                        if(s1.duedate.isEmpty()) return 1;
                        if(s2.duedate.isEmpty()) return -1;
                        return s1.duedate.compareToIgnoreCase(s2.duedate);
                    }
                });

                itemlist.addAll(itemsIncourse);
            }

        } catch (Exception e) {
            Log.e("ToDoAdapter", e.getMessage());
        }
    }

    /**
     * Row views that the swipe gesture moves or shows; it is stored as the row view's tag.
     */
    public static class TodoObjectHolder {
        public LinearLayout mainView;
        public RelativeLayout deleteView;
        public RelativeLayout shareView;
    }

    /**
     * Inflates a fresh row for every position rather than reusing the recycled view, so no state
     * from an earlier row carries over. Header items return early with a plain, non-interactive
     * row.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        final int itemPos = position;

        View rowView = view;
        final TodoItem todoItem = itemlist.get(position);

        // A header row is drawn only when singleClass is false. With singleClass true, a header
        // item would fall through and be drawn as a task.
        if(todoItem.course.equals(TodoListAdapter.this.SECTION_HEADER) && !singleClass) {

            // section header row
            rowView = inflater.inflate(R.layout.todolistitem, null, true);
            // The header paints both the row and its inner main view in the app color, so the row
            // shows one solid band.
            rowView.setBackgroundColor(context.getResources().getColor(R.color.myschoolday_color));

            TodoObjectHolder mainViewHolder = getTodoObjectHolder(rowView);
            mainViewHolder.mainView.setBackgroundColor(context.getResources().getColor(R.color.myschoolday_color));

            // clean up general views
            TextView title = (TextView) rowView.findViewById(R.id.tv);
            title.setText(todoItem.title);
            title.setTextColor(Color.WHITE);

            TextView detail = (TextView) rowView.findViewById(R.id.taskdetail);
            detail.setVisibility(View.GONE);

            ImageView iconView = (ImageView) rowView.findViewById(R.id.lvicon);
            iconView.setBackgroundColor(context.getResources().getColor(R.color.myschoolday_color));

            // blank placeholder icon
            int scale = Math.round(context.getResources().getDisplayMetrics().density);
            // Density is rounded to whole pixels per dp: at density 2.625 the scale is 3, giving a
            // 120 by 135 pixel bitmap. The header's bitmap is left blank so its title lines up
            // with task titles.
            final int iconSize = scale * 40;
            final int iconSizeHeight = scale * 45;

            Bitmap b = Bitmap.createBitmap(iconSize, iconSizeHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);

            iconView.setImageDrawable(new BitmapDrawable(context.getResources(), b));

            // prevent any user taps
            rowView.setTag(position);
            // An empty click listener makes the header consume taps. setTag replaces the holder
            // tag that getTodoObjectHolder had just stored.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // do nothing
                }
            });

            return rowView;
        }

        // Task row path: fill in the text, apply theme colors, draw the checkbox, then attach the
        // touch handlers.
        rowView = inflater.inflate(R.layout.todolistitem, null, true);

        TodoObjectHolder mainViewHolder = getTodoObjectHolder(rowView);
        final TextView title = (TextView) rowView.findViewById(R.id.tv);
        final ImageView iconView = (ImageView) rowView.findViewById(R.id.lvicon);
        TextView detail = (TextView) rowView.findViewById(R.id.taskdetail);
        TextView dueview = (TextView) rowView.findViewById(R.id.taskdue);

        String duedate;
        int appColor;
        int taskColor;
        final TodoItem item = itemlist.get(position);

        duedate = item.duedate;
        String todaysdate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());

        // Today's date and the due date are compared as strings. If today's yyyy-MM-dd text sorts
        // after the due text, the task is overdue.
        if(duedate.length() > 0) {
            // format the due text, check if overdue
            if (todaysdate.compareTo(duedate) > 0) {
                // Overdue tasks get red bold text and an "OVERDUE" line prepended. A task due
                // today is shown in red only.
                dueview.setTextColor(0xFFFF0000);
                dueview.setTypeface(null, Typeface.BOLD);
                duedate = "OVERDUE\n" + duedate;
            }
            else if(todaysdate.compareTo(duedate) == 0) {
                dueview.setTextColor(0xFFFF0000);
            }
        }

        title.setText(item.title);
        detail.setText(item.notes);
        dueview.setText(duedate);

        // Text and background colors are picked per draw from the dark-mode setting, so a theme
        // change shows after the next redraw.
        appColor = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_FOREGROUND : MySchoolDay.LIGHTMODE_FOREGROUND;
        taskColor = AppSettings.sharedSettings().isDarkModeOn() ? MySchoolDay.DARKMODE_BACKGROUND : MySchoolDay.LIGHTMODE_BACKGROUND;
        title.setTextColor(appColor);
        detail.setTextColor(appColor);

        if(item.notes.length() == 0) detail.setVisibility(View.GONE);
        // Checks the possibly prefixed due text, so an overdue task always shows its due line.
        if(duedate.length() == 0) dueview.setVisibility(View.GONE);

        rowView.setBackgroundColor(taskColor);
        mainViewHolder.mainView.setBackgroundColor(taskColor);

        // draw the checkbox icon
        int scale = Math.round(context.getResources().getDisplayMetrics().density);
        final int iconSize = scale * 40;
        final int iconSizeHeight = scale * 45;

        Bitmap b = Bitmap.createBitmap(iconSize, iconSizeHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);

        // Checked and unchecked tasks get different checkbox drawings. The empty box is tinted
        // with the text color so it stays visible in both themes.
        if(item.checked) {
            HGSchoolStyleKit.drawCheckBoxSelectedNew(c, new RectF(0, 0, iconSize, iconSizeHeight), HGSchoolStyleKit.ResizingBehavior.AspectFit);
            iconView.setImageDrawable(new BitmapDrawable(context.getResources(), b));
        }
        else {
            HGSchoolStyleKit.drawCheckBoxEmpty(c, new RectF(0, 0, iconSize, iconSizeHeight), HGSchoolStyleKit.ResizingBehavior.AspectFit, appColor);
            iconView.setImageDrawable(new BitmapDrawable(context.getResources(), b));
        }

        iconView.setBackgroundColor(taskColor);

        // reset offset
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mainViewHolder.mainView.getLayoutParams();
        // Rows can be left shifted by an earlier swipe; zeroing both margins here is what snaps a
        // row back whenever the adapter redraws.
        layoutParams.rightMargin = 0;
        layoutParams.leftMargin = 0;
        mainViewHolder.mainView.setLayoutParams(layoutParams);

        // only items without a remote id can be swiped or edited
        if(item.remoteID.isEmpty()) {
            // Tasks with a non-empty remoteID get no row touch or click listener, so they cannot
            // be swiped, deleted or opened for editing. Their checkbox can still be toggled.
            TodoSwipeDetector swipe = new TodoSwipeDetector(mainViewHolder, position);
            rowView.setOnTouchListener(swipe);
            rowView.setOnClickListener(swipe);
        }

        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // toggle the item check
                TodoListAdapter.this.itemlist.get(itemPos).checked = !TodoListAdapter.this.itemlist.get(itemPos).checked;
                // Flips the checked flag in memory, then saves every field of the task through
                // provider.updateTask using the position captured when the row was drawn.
                TodoListAdapter.this.provider.updateTask(TodoListAdapter.this.itemlist.get(itemPos).title, TodoListAdapter.this.itemlist.get(itemPos).checked, TodoListAdapter.this.itemlist.get(itemPos).todo_id, TodoListAdapter.this.itemlist.get(itemPos).course, TodoListAdapter.this.itemlist.get(itemPos).duedate, TodoListAdapter.this.itemlist.get(itemPos).notes);

                // Rebuilding from the provider reapplies the includeCompleted filter, so a task
                // that has just been checked can vanish from the list.
                TodoListAdapter.this.refreshList();
                TodoListAdapter.this.notifyDataSetChanged();
            }
        });

        return rowView;
    }

    /**
     * Counts itemlist, headers included, so ListView positions match itemlist indices.
     */
    @Override
    public int getCount() {

        return itemlist.size();
    }

    /**
     * Reuses the holder stored in the view's tag when there is one; otherwise it looks up the main
     * and delete views and stores a new holder as the tag.
     */
    private TodoObjectHolder getTodoObjectHolder(View workingView) {

        TodoObjectHolder todoObjectHolder;
        Object tag = workingView.getTag();
        if (tag != null && tag instanceof TodoObjectHolder) {
            todoObjectHolder = (TodoObjectHolder) tag;
        } else {
            todoObjectHolder = new TodoObjectHolder();
            todoObjectHolder.mainView = (LinearLayout) workingView.findViewById(R.id.todo_mainview);
            todoObjectHolder.deleteView = (RelativeLayout) workingView.findViewById(R.id.todo_deleteview);
            workingView.setTag(todoObjectHolder);
        }
        return todoObjectHolder;
    }

    private ListView listView;
    private final Activity context;
    public void setListView(ListView lv) {listView = lv;}

    // Gesture detection
    public class TodoSwipeDetector implements View.OnTouchListener, View.OnClickListener {

        /**
         * Distances are in raw pixels from MotionEvent.getX. A drag over 300 asks to delete.
         * Movement under 30 counts as a tap. Movement over 30 also locks the gesture to the row.
         */
        private static final int MIN_DISTANCE = 300;
        private static final int MIN_LOCK_DISTANCE = 30; // disallow motion intercept
        /**
         * downX is set on ACTION_DOWN; each later event measures its distance from it.
         */
        private float downX, upX;
        private TodoObjectHolder holder;
        /**
         * Ensures the list's intercept request is sent once per gesture; it is cleared again on
         * ACTION_UP.
         */
        private boolean motionInterceptDisallowed = false;
        /**
         * Index into itemlist fixed when the row was drawn; used by both edit and delete.
         */
        private int position;

        public TodoSwipeDetector(TodoObjectHolder h, int pos) {
            holder = h;
            position = pos;
        }

        /**
         * Opens the provider's edit dialog for this row's task, offering courseList as the course
         * choices.
         */
        @Override
        public void onClick(View v) {

            // edit item dialog
            provider.editTaskDialog(courseList, itemlist.get(position), delegate);
        }

        /**
         * Every action except ACTION_CANCEL returns true, so the row keeps receiving the rest of
         * the gesture after ACTION_DOWN.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch(event.getAction()) {

                case MotionEvent.ACTION_DOWN: {

                    downX = event.getX();
                    return true; // allow for swipes
                }

                case MotionEvent.ACTION_MOVE: {

                    upX = event.getX();
                    // deltaX is positive for a leftward drag: starting at 500 and moving to 380
                    // gives 120.
                    float deltaX = downX - upX;

                    // horizontal scroll detected
                    if (Math.abs(deltaX) > MIN_LOCK_DISTANCE
                                && listView != null && !motionInterceptDisallowed)
                        {
                            // Stops the ListView from taking the gesture as a vertical scroll once
                            // the finger has moved sideways more than 30 pixels.
                            listView.requestDisallowInterceptTouchEvent(true);
                            motionInterceptDisallowed = true;
                        }

                    // moving to the right
                    if (deltaX < 0) {
                        // The delete view is shown behind the row only while it slides left; on a
                        // rightward drag it is hidden.
                        holder.deleteView.setVisibility(View.GONE);
                    } else {
                        holder.deleteView.setVisibility(View.VISIBLE);
                    }
                    // Negating deltaX moves the main view with the finger: a leftward drag of 120
                    // sets leftMargin to -120 and rightMargin to 120.
                    swipe(-(int) deltaX);

                    // allow for swipes
                    return true;
                }

                case MotionEvent.ACTION_UP: {

                    upX = event.getX();
                    float deltaX = downX - upX;

                    // Only a leftward release beyond 300 pixels, say from 500 to 150 giving 350,
                    // asks to delete. swipeRemove leaves the row shifted until a redraw.
                    if (deltaX > MIN_DISTANCE) {

                        swipeRemove();
                    }
                    // a swipe to the right puts the row back
                    else if (deltaX < 0 && Math.abs(deltaX) > MIN_DISTANCE) {

                        // A rightward release beyond 300 just returns the row to its resting
                        // place.
                        swipe(0);
                    }
                    else if (Math.abs(deltaX) < MIN_LOCK_DISTANCE) {

                        // A release within 30 pixels of the start counts as a tap, so the row
                        // opens the edit dialog.
                        onClick(v);
                    }
                    else { // reset
                        // Drags between 30 and 300 pixels in either direction snap back without
                        // action.
                        swipe(0);
                    }

                    // Hands touch handling back to the ListView for the next gesture.
                    if (listView != null) {
                        listView.requestDisallowInterceptTouchEvent(false);
                        motionInterceptDisallowed = false;
                    }
                    // Restores the delete view's visibility in case a rightward drag had hidden
                    // it.
                    holder.deleteView.setVisibility(View.VISIBLE);
                    return true; // allow for swipes
                }

                case MotionEvent.ACTION_CANCEL: {

                    // On cancel the delete view is made visible again and false is returned.
                    holder.deleteView.setVisibility(View.VISIBLE);
                    return false;
                }
            }
            // allow for swipes
            return true;
        }

        /**
         * Moves the views in a swipe motion (affects only the main view)
         * @param amountToMove how much to move the view
         */
        private void swipe(int amountToMove) {

            // Only the main view's margins change; equal and opposite left and right margins keep
            // its width the same while it slides.
            LinearLayout sideMove = holder.mainView;
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) sideMove.getLayoutParams();
            layoutParams.rightMargin = -amountToMove;
            layoutParams.leftMargin = amountToMove;
            sideMove.setLayoutParams(layoutParams);
        }

        /**
         * Asks for confirmation and deletes the task on swipe
         */
        private void swipeRemove() {

            // Confirmation dialog titled with the delete prompt and showing the task title.
            // Nothing is deleted unless the positive button is chosen.
            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setTitle(context.getString(R.string.str_deletetask));
            alert.setMessage(itemlist.get(position).title);
            alert.setPositiveButton(context.getString(R.string.str_yes), new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int whichButton) {

                    // position was fixed when the row was built. The task is deleted through
                    // provider before the lists are rebuilt from it, so both refer to the same entry.
                    provider.deleteTask(itemlist.get(position).todo_id);

                    // remove item and refresh
                    refreshList();
                    // Redrawing the rows after the rebuild removes the deleted task from the
                    // screen.
                    TodoListAdapter.this.notifyDataSetChanged();
                }
            });

            // Choosing no only redraws; getView then resets the row's margins, so it slides back
            // into place.
            alert.setNegativeButton(context.getString(R.string.str_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    TodoListAdapter.this.notifyDataSetChanged();
                }
            });

            alert.show();
            // Also redraws as soon as the dialog appears, which snaps the swiped row back behind
            // the dialog.
            TodoListAdapter.this.notifyDataSetChanged();
        }
    }

    /**
     * Returns the given string, or an empty string when it is null.
     */
    String noNullString(String string) {
        return string == null ? "" : string;
    }

}
