/*
 * Reads a list of photo strings and a start index from the intent and hands the list to an inner
 * PagerAdapter, which builds one full-size ImageView per page. The title keeps the form
 * position/count as pages change. The list is held in a field that both the adapter and the title
 * read, so it is set before the adapter is attached.
 */
package com.mivarex.zhongzijianzhi.activity.photo;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mivarex.zhongzijianzhi.R;
import com.mivarex.zhongzijianzhi.base.BaseActivity;
import com.mivarex.zhongzijianzhi.helper.PhotoUtils;

import java.util.ArrayList;

/**
 * Pages through the "photos" extra (local paths or URLs) starting at "position"; the title shows
 * which photo of how many is on screen.
 */
public class PhotoPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private ArrayList<String> photos;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_photo_pager;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected String getTitleText() {
        // Empty here because showPosition writes the real title once the data is set.
        return "";
    }

    @Override
    protected void initViews() {
        bindBackButton();
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    @Override
    protected void initData() {
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing extra becomes an empty list, so getCount and the title never see null.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        viewPager.setAdapter(new PhotoPagerAdapter());
        int position = getIntent().getIntExtra("position", 0);
        viewPager.setCurrentItem(position);
        showPosition(position);
    }

    @Override
    protected void initListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPosition(position);
            }
        });
    }

    private void showPosition(int position) {
        // Pages count from 0, so on the third of five photos position is 2 and the title reads
        // 3/5.
        titleView.setText(String.format("%d/%d", position + 1, photos.size()));
    }

    class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the ImageView itself, as returned from instantiateItem, so
            // an identity comparison matches them.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            String photo = photos.get(position);
            // A local path is read through the loader's file scheme; a photo with no address yet
            // (null) is left to the loader, which shows an empty page.
            PhotoUtils.loadImage(context, photo != null && photo.startsWith("/") ? "file://" + photo : photo, imageView);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added, once the pager drops the page.
            container.removeView((View) object);
        }
    }
}
