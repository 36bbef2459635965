package ca.norrivan.hgschoolapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * The to-do tab of the class popup: the tasks of one class, open and completed, from the
 * TodoProvider for that class.
 */
public class FragmentClassToDos implements TodoProvider.MSDTasks {

    String className;
    private TodoProvider provider;
    private ListView taskView;

    public FragmentClassToDos(View parentview, String classTitle) {
        className = classTitle;
        provider = new TodoProvider(MySchoolDay.app, className);
        taskView = parentview.findViewById(R.id.taskListf);
    }

    @Override
    public void renderTodos() {
        // A new adapter is built on every render, filled from provider.findAll() at that moment.
        TodoListAdapter adapter = new TodoListAdapter(MySchoolDay.app, provider.findAll());
        // Ticking a task keeps it in the list, as every task is shown.
        adapter.includeCompleted = true;
        adapter.provider = provider;
        adapter.delegate = this;
        adapter.setListView(taskView);
        taskView.setAdapter(adapter);

        // The list sits inside the popup's ScrollView, so it is made as tall as all its rows.
        int widthSpec = View.MeasureSpec.makeMeasureSpec(MySchoolDay.app.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        // Each row is made and measured once here, and a divider height is added after every row,
        // the last one included. Three 48px rows with 1px dividers give 147px; an empty list gives
        // 0.
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, taskView);
            // The width is capped at the screen width and the height is unconstrained, so a row
            // reports its full wrapped height.
            row.measure(widthSpec, View.MeasureSpec.UNSPECIFIED);
            height += row.getMeasuredHeight() + taskView.getDividerHeight();
        }
        ViewGroup.LayoutParams params = taskView.getLayoutParams();
        params.height = height;
        taskView.setLayoutParams(params);
    }

}
