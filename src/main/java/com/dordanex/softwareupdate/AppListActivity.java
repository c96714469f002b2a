/*
 * Base of the package list screens. A subclass fills listPk in onCreate and then calls showList.
 * showList inflates the shared layout, points the adapter at that same list and routes row taps to
 * a detail activity. The tapped package name goes to the detail screen in the "DetailAPK" extra.
 * Subclasses choose what Back does, either finishing or reopening MainActivity through backToMain.
 * The header button only forwards to onBackPressed.
 */
package com.dordanex.softwareupdate;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens: a header with its title and ib_back, and the packages of listPk, each row
 * opening a detail screen with the package in the "DetailAPK" extra.
 */
public abstract class AppListActivity extends Activity {
    ImageButton ib_back;
    ListView listApp;
    /**
     * The adapter is built on this list, and row positions index into it directly. Subclasses
     * therefore add to it before showList, and a row's position always names the same package here
     * as in the adapter.
     */
    List<String> listPk = new ArrayList<String>();

    /**
     * A list whose detail screen opens the installed apps list when it closes finishes itself on
     * a tap, so that it is not left below.
     */
    protected void showList(int title, final Class<? extends Activity> detail, final boolean finishOnTap) {
        // Must run before any findViewById below, because the title, ib_back and list_app views
        // all come from this layout.
        setContentView(R.layout.activity_list);
        ((TextView) findViewById(R.id.title)).setText(title);

        ib_back = (ImageButton) findViewById(R.id.ib_back);
        ib_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routes through onBackPressed so the header button follows each subclass's own
                // Back behaviour.
                onBackPressed();
            }
        });

        listApp = (ListView) findViewById(R.id.list_app);
        listApp.setAdapter(new AppListAdapter(this, listPk));
        listApp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(AppListActivity.this, detail);
                i.putExtra("DetailAPK", listPk.get(position));
                startActivity(i);
                // Finishing after startActivity removes this list from the stack, so the detail
                // screen is never closed back onto it.
                if (finishOnTap) {
                    finish();
                }
                // Called right after startActivity and finish, where Android applies the slide to
                // the transition just requested.
                overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });
    }

    /**
     * Opens MainActivity again, which finished itself on the way to this list.
     */
    protected void backToMain() {
        // MainActivity is started fresh and this list is finished, so the stack is left holding
        // only MainActivity.
        startActivity(new Intent(this, MainActivity.class));
        finish();
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_right);
    }
}
