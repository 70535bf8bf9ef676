/*
 * Maps bracketed emoji codes to drawable resources. getFileText loads the table from the "emoji"
 * asset, and getExpressionString scans text for codes and overlays each known code with its image.
 * getFileText must run before any code is recognised; until then, text comes back as a
 * SpannableString with no images.
 */
package com.yd.azraelcoming.face;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换：assets/emoji 每行 "drawable名,[代码]"，文本中的已知代码显示为表情图片
 */
public class FaceConversionUtil {
	/**
	 * Matches one bracketed run with no brackets inside, such as "[smile]"; in "[[a]" only "[a]"
	 * matches.
	 */
	private static final Pattern CODE = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static FaceConversionUtil instance;
	/** Code to drawable name, in file order. Replaced whole, so readers never see it half filled. */
	private volatile Map<String, String> emojis = Collections.emptyMap();

	/**
	 * The single instance is created lazily, and the method is synchronized so two threads cannot
	 * create two instances.
	 */
	public static synchronized FaceConversionUtil getInstace() {
		if (instance == null) {
			instance = new FaceConversionUtil();
		}
		return instance;
	}

	/**
	 * Reads the emoji list from assets; an unreadable file leaves the list as it was.
	 */
	public void getFileText(Context context) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					context.getAssets().open("emoji"), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines that do not split into exactly two parts, such as blank lines or lines
				// with extra commas, are skipped. A repeated code keeps the last name but its
				// first position.
				String[] parts = line.trim().split(",");
				if (parts.length == 2) {
					map.put(parts[1], parts[0]);
				}
			}
			reader.close();
			// The map is published only after the whole file has been read, so an IOException
			// partway through leaves the previous table in place.
			emojis = map;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The known emoji codes, in file order. */
	public List<String> getCodes() {
		// Returns a copy, so callers cannot change the table.
		return new ArrayList<String>(emojis.keySet());
	}

	/** The drawable of a known code, or 0. */
	public int getDrawableId(Context context, String code) {
		String name = emojis.get(code);
		// getIdentifier returns 0 when no drawable has that name, so a code that is listed but has
		// no image is treated like an unknown code.
		return name == null ? 0 : context.getResources().getIdentifier(name, "drawable",
				context.getPackageName());
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = CODE.matcher(str);
		while (matcher.find()) {
			int id = getDrawableId(context, matcher.group());
			if (id != 0) {
				Drawable drawable = context.getResources().getDrawable(id);
				// The image is 20 dp square; for example, a density of 1.5 gives 30 px.
				int size = (int) (20 * context.getResources().getDisplayMetrics().density);
				drawable.setBounds(0, 0, size, size);
				// The span covers the whole code, so the image replaces the code's text on screen.
				spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
						matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}
}
