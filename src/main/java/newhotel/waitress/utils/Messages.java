/*
 * Shows the app's error, warning and confirmation dialogs in one window style and records the
 * user's answer in the static Message_Result. ShowMessage picks the dialog by Message_Type. Error
 * and warning dialogs set the result to true when closed, while the confirm dialog sets true or
 * false and counts down the caller's latch. Because show() returns at once, ShowMessage returns
 * the result as it stood before the user answered. The answer is readable once the latch reaches
 * zero.
 */
package newhotel.waitress.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;

import software.fenlevel.com.pocket.pos.R;

public class Messages {
    /**
     * Static, so every Messages instance and every dialog writes the same flag. Constructing a
     * Messages resets it to true for all of them.
     */
    public static boolean Message_Result;

    public Messages()
    {
        Message_Result = true;
    }

    /**
     * Only MT_Confirm uses latch. The other types never count it down, so a caller must not wait
     * on it for them.
     */
    public boolean ShowMessage(Context context, String message, Message_Type type, final CountDownLatch latch)
    {
        switch (type)
        {
            case  MT_Error:
                ShowError(context,message);
                break;
            case MT_Confirm:
                ShowConfirm(context,message, latch);
                break;
            case MT_Warnning:
                ShowWarning(context,message);
                break;
        }
        return Message_Result;
    }

    private void ShowWarning(Context context,String message)
    {
        final Dialog warningdialog;
        warningdialog=new Dialog(context, R.style.notitle_style);
        warningdialog.setContentView(R.layout.warning_alertdialog);
        // A transparent window background lets only the layout's own background show.
        warningdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message_place = (TextView)warningdialog.findViewById(R.id.tv_message);
        message_place.setText(message);

        Button cancel = (Button)warningdialog.findViewById(R.id.b_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message_Result = true;
                warningdialog.cancel();
            }
        });

        warningdialog.show();

    }

    /**
     * Returns the confirm layout unshown, with no message or button listeners attached, so the
     * caller fills it in and calls show itself.
     */
    public Dialog GetConfirmationDialogForCustomize(Context context)
    {
        Dialog confirmdialog = new Dialog(context, R.style.notitle_style);
        confirmdialog.setContentView(R.layout.confirm_alertdialog);
        confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return confirmdialog;
    }

    private void ShowConfirm(Context context,String message, final CountDownLatch latch)
    {
        final Dialog confirmdialog;
        confirmdialog=new Dialog(context, R.style.notitle_style);
        confirmdialog.setContentView(R.layout.confirm_alertdialog);
        confirmdialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Blocks dismissal by back or by an outside touch, so the user can close it only through
        // yes or no, each of which counts down the latch.
        confirmdialog.setCancelable(false);

        TextView message_place = (TextView)confirmdialog.findViewById(R.id.tv_message);
        message_place.setText(message);

        Button yes = (Button)confirmdialog.findViewById(R.id.b_yes);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message_Result = true;
                // The result is set before countDown so a thread released by the latch reads the
                // answer just given.
                latch.countDown();
                confirmdialog.cancel();
            }
        });
        Button no = (Button)confirmdialog.findViewById(R.id.b_no);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message_Result = false;
                latch.countDown();
                confirmdialog.cancel();

            }
        });
        confirmdialog.show();


    }

    private void ShowError(Context context,String message)
    {
        final Dialog errordialog;
        errordialog=new Dialog(context, R.style.notitle_style);
        errordialog.setContentView(R.layout.error_alertdialog);
        // Only the error dialog sizes its window to wrap its content.
        errordialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        errordialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView message_place = (TextView)errordialog.findViewById(R.id.tv_message);
        message_place.setText(message);

        Button cancel = (Button)errordialog.findViewById(R.id.b_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message_Result = true;
                errordialog.cancel();
            }
        });

        errordialog.show();


    }
}
