package cn.fenbedex.fensib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import java.io.*;
import java.util.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResCheckTest {
    @Test
    public void allLoad() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        Resources r = c.getResources();
        List<String> bad = new ArrayList<>();
        int n = 0;
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream("/work/shared/gaps/resources.txt"), "UTF-8"));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.startsWith("#")) continue;
            String[] f = line.split("\t");
            String t = f[0], name = f[1];
            if (t.equals("styleable") || t.equals("attr")) continue;
            int id = r.getIdentifier(name, t, "cn.fenbedex.fensib");
            if (id == 0) { bad.add("noid " + t + "/" + name); continue; }
            try {
                switch (t) {
                    case "drawable": case "mipmap": assertNotNull(r.getDrawable(id, null)); break;
                    case "color": r.getColorStateList(id, null); r.getColor(id, null); break;
                    case "string": r.getString(id); break;
                    case "dimen": r.getDimension(id); break;
                    case "layout": View v = LayoutInflater.from(c).inflate(id, null); System.out.println("layout " + name + " -> " + v.getClass().getName()); break;
                    case "anim": assertNotNull(AnimationUtils.loadAnimation(c, id)); break;
                    case "raw": AssetFileDescriptor fd = r.openRawResourceFd(id); System.out.println("raw len " + fd.getLength()); fd.close(); break;
                }
                n++;
            } catch (Throwable e) { bad.add(t + "/" + name + ": " + e); }
        }
        for (String a : new String[]{"userAgreement.html", "privacyRight.html", "intellectualProperty.html", "disclaimer.html"}) {
            InputStream is = c.getAssets().open(a); assertTrue(is.read() > 0); is.close();
        }
        System.out.println("loaded " + n + " bad " + bad);
        System.out.println("str " + r.getString(r.getIdentifier("shared_article_text", "string", "cn.fenbedex.fensib"), "T"));
    }
}
