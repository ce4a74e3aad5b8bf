/*
 * Pages through an array of image strings in a ViewPager, loading each page's image with Glide
 * into an ImageView that has a loading spinner over it. A per-position flag in isAnimatedArray
 * chooses the loading path. In one path a GIF is loaded and started as soon as it is ready. In the
 * other a static image is loaded with a listener that hides the spinner when the load succeeds or
 * fails. Each page's inflated view is also its key object: instantiateItem adds it to the
 * container and destroyItem removes it.
 */
package com.obvizo.musclematics.ui.exerciseDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.obvizo.musclematics.GlideApp;
import com.obvizo.musclematics.R;
import com.obvizo.musclematics.utils.SparseBooleanArrayParcelable;

public class GifPagerAdapter extends PagerAdapter {


    private LayoutInflater layoutInflater;
    private String[] images;
    private Context context;
    private SparseBooleanArrayParcelable isAnimatedArray;


    public GifPagerAdapter(String[] images, Context context, SparseBooleanArrayParcelable isAnimatedArray) {
        this.images = images;
        this.context = context;
        this.isAnimatedArray = isAnimatedArray;
        // The inflater is fetched once and reused for every page this adapter creates.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // This matches because instantiateItem returns the page view itself as its key. The cast
        // requires the pager_item root to be a FrameLayout.
        return view == ((FrameLayout) object);
    }


    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = layoutInflater.inflate(R.layout.pager_item, container, false);
        ImageView imageView= (ImageView) view.findViewById(R.id.banner_image);
        final ProgressBar iv_loading= (ProgressBar) view.findViewById(R.id.iv_loading);
        iv_loading.setVisibility(View.VISIBLE);
        // True is passed as the default, so a position with no entry in the array takes the
        // animated path.
        if (isAnimatedArray.get(position,true)) {
            Glide.with(context)
                    .load(images[position])
                    .into(new DrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // A GIF must be started before it plays. Other drawables are handed to
                            // the target unchanged, and super then sets the drawable on the
                            // ImageView.
                            if (resource instanceof GifDrawable) {
                                ((GifDrawable) resource).start();
                            }
                            super.onResourceReady(resource, transition);
                        }
                    });
            iv_loading.setVisibility(View.GONE);
        }
        else{
            // dontAnimate asks Glide for a static result, so a GIF loaded here shows as a still
            // image.
            GlideApp.with(context)
                    .load(images[position])
                    .apply(new RequestOptions()
                            .dontAnimate())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            iv_loading.setVisibility(View.GONE);
                            // Returning false lets Glide carry on with its normal handling of the
                            // target. Returning true would mark the event as consumed, and for a
                            // successful load the drawable would not be set on the ImageView.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            iv_loading.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(imageView);
        }
        // ViewPager expects instantiateItem to add the page to the container itself, and it uses
        // the returned view as the page's key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // The object is the view returned by instantiateItem, so removing it detaches exactly that
        // page.
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged destroy and re-create every page, so changes to
        // the images or the animation flags also reach pages already on screen.
        return POSITION_NONE;
    }
}
