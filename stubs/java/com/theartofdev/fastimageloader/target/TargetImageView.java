// Stand-in for Fast Image Loader (com.theartofdev.fastimageloader.target.TargetImageView): downloads and shows one image.
package com.theartofdev.fastimageloader.target;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.theartofdev.fastimageloader.FastImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class TargetImageView extends ImageView {
    private Drawable placeholder;
    private String url;

    public TargetImageView(Context context) {
        super(context);
    }

    public TargetImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlaceholder(Drawable placeholder) {
        this.placeholder = placeholder;
    }

    public String getUrl() {
        return url;
    }

    public void loadImage(final String url, String specKey) {
        this.url = url;
        setImageDrawable(placeholder);
        final int[] errorDrawables = FastImageLoader.getErrorDrawables(specKey);
        final String uri = FastImageLoader.enhanceUrl(url);
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                boolean downloaded = false;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri).openConnection();
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                        downloaded = true;
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    FastImageLoader.logFailure(uri, e);
                }
                final Bitmap result = bitmap;
                final int errorRes = errorDrawables == null ? 0 : errorDrawables[downloaded ? 1 : 0];
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(TargetImageView.this.url)) {
                            return;
                        }
                        if (result != null) {
                            setImageBitmap(result);
                        } else if (errorRes != 0) {
                            setImageResource(errorRes);
                        }
                    }
                });
            }
        }).start();
    }
}
