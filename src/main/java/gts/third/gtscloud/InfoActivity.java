/*
 * Acts as the entry screen for the cloud feature, with a login button and a register button. Each
 * button opens LoginActivity (request 100) or RegistActivity (request 101) for a result. Either
 * child returning RESULT_OK closes this screen too. The back key opens an exit confirmation,
 * dialog 0, instead of leaving right away.
 */
package gts.third.gtscloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import gts.td2.am.full.R;

public class InfoActivity extends Activity {

    private TextView loginBtn,registBtn;
    Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.info);

        loginBtn =(TextView)findViewById(R.id.loginBtn);
        loginBtn.setBackgroundResource(R.drawable.btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, LoginActivity.class);
                startActivityForResult(intent, 100);
            }
        });

        registBtn =(TextView)findViewById(R.id.registBtn);
        registBtn.setBackgroundResource(R.drawable.btn);
        registBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, RegistActivity.class);
                startActivityForResult(intent, 101);
            }
        });
    }

    /**
     * requestCode is only logged. A RESULT_OK from either child finishes this screen. Any other
     * result, such as the user backing out, leaves it open.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("test", "requestCode = "+requestCode+"resultCode = "+resultCode);
        if (RESULT_OK == resultCode) {
            Log.i("test", "ok-------------");
            finish();
        }
        else
            Log.i("test", "no-------------");
    }

    /**
     * Back is sent to the confirmation dialog and is not passed to super, so only the dialog's
     * confirm button closes the screen.
     */
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog(0);
                return false;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * Dialog 0 cannot be dismissed with back. Confirm finishes the activity, and cancel just
     * closes the dialog.
     */
    protected Dialog onCreateDialog(int id){
        Dialog dialog = null;
        switch(id){
            case 0:
                dialog = new AlertDialog.Builder(this)
                        .setTitle("确定退出云备份吗？")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                finish();
                            }
                        })
                        .setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                    }
                                }).create();
                break;

        }
        return dialog;
    }
}
