/*
 * Base screen for special clean pages. On creation it inflates a shared layout and titles the navi
 * bar from the subclass's page config. It then creates a scan helper for the subclass's clean type
 * and hosts a scan fragment in the scan container. Fragments shown through showFragment that
 * implement ScanController receive back presses. The scan helper is stopped, destroyed and cleared
 * on back press or in onDestroy, whichever comes first, so it is released once. Icon configs are
 * cached in AppContext statics: one is shared by clean type 0 and one by every other type.
 */
package app.clean.special;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.clean.sdk.BaseActivity;
import com.clean.sdk.R;
import com.clean.sdk.wxqq.SpecialScanFragment;
import com.ludashi.framework.view.NaviBar;

import app.clean.ScanController;
import app.clean.SpecialCleanContract;
import app.clean.icon.DefaultIconConfig;
import app.clean.icon.Factory;
import app.clean.icon.IconConfig;
import app.core.AppContext;
import app.scan.ScanHelper;

public abstract class SpecialCleanActivity extends BaseActivity implements SpecialCleanContract {
    public NaviBar naviBar;
    public ScanController scanController;
    public ScanHelper scanHelper = null;
    public View scanView;

    @Override
    public void onSafeCreate(@Nullable Bundle savedInstanceState) {
        super.onSafeCreate(savedInstanceState);
        setContentView(R.layout.vq_activity_special_clean);

        naviBar = findViewById(R.id.naviBar);
        scanView = findViewById(R.id.view_scan);

        PageConfig pageConfig = getPageConfig();
        setupNaviBar(naviBar, pageConfig.title);
        naviBar.setListener(new NaviBarClickListener(this));

        scanView.setVisibility(View.VISIBLE);

        // The scan helper is made after the layout and navi bar are set up, and it is released
        // again in onBackPressed or onDestroy.
        scanHelper = AppContext.createScanHelper(getCleanType());

        showFragment(new SpecialScanFragment());
    }

    /**
     * Returns the drawable for a file category, falling back to vq_ic_cat_file when the chosen
     * config's map has no entry for it.
     */
    public int getFileIcon(int category) {
        IconConfig iconConfig;
        // 按清理类型懒加载图标配置，未设置工厂时使用默认配置
        if (this.getCleanType() == 0) {
            if (AppContext.primaryIconConfig == null) {
                Factory<IconConfig> factory = AppContext.primaryIconFactory;
                if (factory == null) {
                    AppContext.primaryIconConfig = new DefaultIconConfig();
                } else {
                    AppContext.primaryIconConfig = factory.create();
                }
            }
            iconConfig = AppContext.primaryIconConfig;
        } else {
            if (AppContext.secondaryIconConfig == null) {
                Factory<IconConfig> factory = AppContext.secondaryIconFactory;
                if (factory == null) {
                    AppContext.secondaryIconConfig = new DefaultIconConfig();
                } else {
                    AppContext.secondaryIconConfig = factory.create();
                }
            }
            iconConfig = AppContext.secondaryIconConfig;
        }
        return iconConfig.iconMap.get(category, R.drawable.vq_ic_cat_file);
    }

    public void showFragment(Fragment fragment) {
        // Only ScanController fragments are kept, so back presses go to them; any other fragment
        // clears the field and back falls through to the default behaviour.
        if (fragment instanceof ScanController) {
            scanController = (ScanController) fragment;
        } else {
            scanController = null;
        }
        // Committed at once, even after state was saved, so scanController and the visible
        // fragment agree when this returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.view_scan, fragment).commitNowAllowingStateLoss();
    }


    /**
     * Selects both the scan helper and the icon config group; 0 maps to the primary icons.
     */
    public abstract int getCleanType();


    public abstract void onScanProgress(long size);

    /**
     * @return 页面相关素材数据
     */
    @NonNull
    public abstract PageConfig getPageConfig();


    @Override
    public void onBackPressed() {
        if (scanController != null) {
            // The controller gets the back press and super.onBackPressed is skipped; super runs
            // only when no controller is shown.
            scanController.handleBack(null);
        } else {
            super.onBackPressed();
        }

        // The scan helper is stopped and released on every back press, whether or not the
        // controller handled it.
        if (scanHelper != null) {
            scanHelper.stop();
        }
        exiting = true;
        if (scanHelper != null) {
            scanHelper.destroy();
            scanHelper = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check makes this a no-op when onBackPressed already released the helper.
        if (scanHelper != null) {
            scanHelper.stop();
            scanHelper.destroy();
            scanHelper = null;
        }
    }
}
