/*
 * Builds preset share targets on top of Account2, adding a package name, an icon resource, a key
 * and a MIME type. Each factory creates an AppTarget filled with fixed values and takes only the
 * display name from the context's string resources. Both return it typed as Account2, so callers
 * must cast to reach getPackageName or getIconRes.
 */
package syvivel.labs.crave.entities;

import android.content.Context;

import com.jaygame.jaygame.R;

public class AppTarget extends Account2 {

	private String packageName;
    private int iconRes;
    private String key;
	private String mimeType;

	/**
	 * This preset accepts photos and videos, with a duration range of 3.0 to 15.0, and carries the
	 * Instagram app's package name, "com.instagram.android".
	 */
	public static Account2 instagramTarget(final Context context) {
        AppTarget target = new AppTarget();
		target.setId("insta_id");
        target.setName(context.getResources().getString(R.string.platform_instagram));
        target.setEnabled(true);
		target.setIconRes(R.drawable.distributer_instagram_account_icon);
        target.setSupportsPhoto(true);
		target.setSupportsVideo(true);
		target.setPackageName("com.instagram.android");
		target.setMimeTypes("image/*;video/*");
        target.setKey("instagram");
		target.setMaxDuration(15.0);
		target.setMinDuration(3.0);
		target.setMimeType("unknown");
        return target;
    }
	
	/**
	 * Unlike the Instagram preset, this one has an empty package name and never calls setMimeType,
	 * so its mimeType field stays null.
	 */
	public static Account2 craveTarget(final Context context) {
        AppTarget target = new AppTarget();
		target.setId("crave_id");		
        target.setName(context.getResources().getString(R.string.platform_crave));
        target.setEnabled(true);
        target.setIconRes(R.drawable.app_icon);
        target.setSupportsPhoto(true);
		target.setSupportsVideo(true);
		target.setPackageName("");
		target.setMimeTypes("image/*;video/*");
        target.setKey("crave");
		target.setMaxDuration(0.0);
		target.setMinDuration(2.0);
        return target;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }
    
    public int getIconRes() {
        return iconRes;
    }
    
    /**
     * These overrides keep the key in this class's own field rather than going through Account2's
     * accessors.
     */
    @Override
    public String getKey() {
        return key;
    }
    
    @Override
    public void setKey(String key) {
        this.key = key;
    }

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
