/*
 * Activity that inflates dialog_fragment and gives its download_menu_1 RecyclerView a linear
 * layout manager; no adapter is set in this code.
 */
package org.elvilio.oneclickvd;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class Dialog_Fragment extends AppCompatActivity {
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment);

        recyclerView = findViewById(R.id.download_menu_1);
        LinearLayoutManager lm = new LinearLayoutManager(getBaseContext());
        recyclerView.setLayoutManager(lm);
    }

}
