package com.dalteria.atam.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalteria.atam.DTO.ErrorResponse;
import com.dalteria.atam.R;
import com.dalteria.atam.activity.MainActivity;
import com.dalteria.atam.apiCommunication.ServiceGenerator;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

/**
 * Shared handling of non-2xx replies: reading the error body, showing the server's message and
 * signing the user out after a 401.
 */
public class ApiErrorUtils {

    /**
     * Reads the error body through the Retrofit converter. The body can be read only once. A body
     * that is not the expected JSON gives an ErrorResponse whose error is null.
     */
    public static ErrorResponse parseError(Response<?> response) {
        Converter<ResponseBody, ErrorResponse> converter = ServiceGenerator.retrofit()
                .responseBodyConverter(ErrorResponse.class, new Annotation[0]);
        try {
            return converter.convert(response.errorBody());
        } catch (IOException e) {
            return new ErrorResponse();
        }
    }

    /**
     * Needs an Activity context, as any dialog does.
     */
    public static void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.app_name);
        builder.setMessage(message);
        builder.setPositiveButton(context.getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Clears the session keys and opens the parking menu, which leads a signed-out user to the
     * sign-in. NEW_TASK lets it start from a receiver context too.
     */
    public static void forceLogout(Context context) {
        SharedPreference.cleanAccessTokenAndUserMe();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("com.posytron.atam.to.parking_menu", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
