/*
 * Stand-in for the image library's image view: shows its controller's image, res: and local Uris
 * itself, http(s) fetched off the UI thread.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

public class SimpleDraweeView extends ImageView {
    private DraweeController controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DraweeController getController() {
        return controller;
    }

    public void setController(DraweeController controller) {
        this.controller = controller;
        final Uri uri = controller == null || controller.getImageRequest() == null ? null : controller.getImageRequest().getSourceUri();
        if (uri == null) {
            setImageDrawable(null);
        } else if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            // Unlike Fresco, which loads through its image pipeline and caches, this stub
            // downloads each http(s) Uri again on a new thread, with no cache.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try (InputStream in = new URL(uri.toString()).openStream()) {
                        final Bitmap bitmap = BitmapFactory.decodeStream(in);
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setImageBitmap(bitmap);
                            }
                        });
                    } catch (Exception ex) {
                        Log.w("SimpleDraweeView", "Cannot fetch " + uri, ex);
                    }
                }
            }).start();
        } else {
            setImageURI(uri);
        }
    }
}
