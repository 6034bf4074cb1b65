package unnamed;

import cn.fenbedex.corelib.core.Logger;
import android.support.v4.util.ArrayMap;

/**
 * Static lookup from bracketed three-digit codes, "[001]" to "[160]", to drawable resource ids.
 * Keys match as exact strings, brackets included. Both maps are shared mutable statics, and
 * ArrayMap does no locking, so fill and change them only from one thread.
 */
public class EmojiResources {

    /**
     * Nothing in this class adds to this map. getEmojiMap therefore returns it empty for any type
     * other than 1, unless other code fills it.
     */
    public static ArrayMap<String, Integer> defaultEmojiMap = new ArrayMap<>();

    //初始化Emoji列表
    public static ArrayMap<String, Integer> emojiMap = new ArrayMap<>();

    static {
        // The static block fills the map once, when the class loads. ArrayMap keeps entries by key
        // hash, not insertion order, so code that needs "[001]" first must sort the keys itself.
        emojiMap.put("[001]", 2131230906);
        emojiMap.put("[002]", 2131230907);
        emojiMap.put("[003]", 2131230908);
        emojiMap.put("[004]", 2131230909);
        emojiMap.put("[005]", 2131230910);
        emojiMap.put("[006]", 2131231499);
        emojiMap.put("[007]", 2131231516);
        emojiMap.put("[008]", 2131231527);
        emojiMap.put("[009]", 2131231538);
        emojiMap.put("[010]", 2131231549);
        emojiMap.put("[011]", 2131231560);
        emojiMap.put("[012]", 2131231571);
        emojiMap.put("[013]", 2131231582);
        emojiMap.put("[014]", 2131231593);
        emojiMap.put("[015]", 2131231500);
        emojiMap.put("[016]", 2131231507);
        emojiMap.put("[017]", 2131231508);
        emojiMap.put("[018]", 2131231509);
        emojiMap.put("[019]", 2131231510);
        emojiMap.put("[020]", 2131231511);
        emojiMap.put("[021]", 2131231512);
        emojiMap.put("[022]", 2131231513);
        emojiMap.put("[023]", 2131231514);
        emojiMap.put("[024]", 2131231515);
        emojiMap.put("[025]", 2131231517);
        emojiMap.put("[026]", 2131231518);
        emojiMap.put("[027]", 2131231519);
        emojiMap.put("[028]", 2131231520);
        emojiMap.put("[029]", 2131231521);
        emojiMap.put("[030]", 2131231522);
        emojiMap.put("[031]", 2131231523);
        emojiMap.put("[032]", 2131231524);
        emojiMap.put("[033]", 2131231525);
        emojiMap.put("[034]", 2131231526);
        emojiMap.put("[035]", 2131231528);
        emojiMap.put("[036]", 2131231529);
        emojiMap.put("[037]", 2131231530);
        emojiMap.put("[038]", 2131231531);
        emojiMap.put("[039]", 2131231532);
        emojiMap.put("[040]", 2131231533);
        emojiMap.put("[041]", 2131231534);
        emojiMap.put("[042]", 2131231535);
        emojiMap.put("[043]", 2131231536);
        emojiMap.put("[044]", 2131231537);
        emojiMap.put("[045]", 2131231539);
        emojiMap.put("[046]", 2131231540);
        emojiMap.put("[047]", 2131231541);
        emojiMap.put("[048]", 2131231542);
        emojiMap.put("[049]", 2131231543);
        emojiMap.put("[050]", 2131231544);
        emojiMap.put("[051]", 2131231545);
        emojiMap.put("[052]", 2131231546);
        emojiMap.put("[053]", 2131231547);
        emojiMap.put("[054]", 2131231548);
        emojiMap.put("[055]", 2131231550);
        emojiMap.put("[056]", 2131231551);
        emojiMap.put("[057]", 2131231552);
        emojiMap.put("[058]", 2131231553);
        emojiMap.put("[059]", 2131231554);
        emojiMap.put("[060]", 2131231555);
        emojiMap.put("[061]", 2131231556);
        emojiMap.put("[062]", 2131231557);
        emojiMap.put("[063]", 2131231558);
        emojiMap.put("[064]", 2131231559);
        emojiMap.put("[065]", 2131231561);
        emojiMap.put("[066]", 2131231562);
        emojiMap.put("[067]", 2131231563);
        emojiMap.put("[068]", 2131231564);
        emojiMap.put("[069]", 2131231565);
        emojiMap.put("[070]", 2131231566);
        emojiMap.put("[071]", 2131231567);
        emojiMap.put("[072]", 2131231568);
        emojiMap.put("[073]", 2131231569);
        emojiMap.put("[074]", 2131231570);
        emojiMap.put("[075]", 2131231572);
        emojiMap.put("[076]", 2131231573);
        emojiMap.put("[077]", 2131231574);
        emojiMap.put("[078]", 2131231575);
        emojiMap.put("[079]", 2131231576);
        emojiMap.put("[080]", 2131231577);
        emojiMap.put("[081]", 2131231577);
        emojiMap.put("[082]", 2131231578);
        emojiMap.put("[083]", 2131231579);
        emojiMap.put("[084]", 2131231580);
        emojiMap.put("[085]", 2131231581);
        emojiMap.put("[086]", 2131231583);
        emojiMap.put("[087]", 2131231584);
        emojiMap.put("[088]", 2131231585);
        emojiMap.put("[089]", 2131231586);
        emojiMap.put("[090]", 2131231587);
        emojiMap.put("[091]", 2131231588);
        emojiMap.put("[092]", 2131231589);
        emojiMap.put("[093]", 2131231590);
        emojiMap.put("[094]", 2131231591);
        emojiMap.put("[095]", 2131231592);
        emojiMap.put("[096]", 2131231594);
        emojiMap.put("[097]", 2131231595);
        emojiMap.put("[098]", 2131231596);
        emojiMap.put("[099]", 2131231597);
        emojiMap.put("[100]", 2131231598);
        emojiMap.put("[101]", 2131231599);
        emojiMap.put("[102]", 2131231600);
        emojiMap.put("[103]", 2131231601);
        emojiMap.put("[104]", 2131231602);
        emojiMap.put("[105]", 2131231603);

        // From "[106]" on, the resource ids do not rise with the code number. The id for a code
        // cannot be worked out from its number, so every new code needs its own explicit put.
        emojiMap.put("[106]", 2131231233);
        emojiMap.put("[107]", 2131231268);
        emojiMap.put("[108]", 2131231230);
        emojiMap.put("[109]", 2131231214);
        emojiMap.put("[110]", 2131231264);
        emojiMap.put("[111]", 2131231221);
        emojiMap.put("[112]", 2131231273);
        emojiMap.put("[113]", 2131231244);
        emojiMap.put("[114]", 2131231220);
        emojiMap.put("[115]", 2131231274);
        emojiMap.put("[116]", 2131231235);
        emojiMap.put("[117]", 2131231238);
        emojiMap.put("[118]", 2131231247);
        emojiMap.put("[119]", 2131231232);
        emojiMap.put("[120]", 2131231231);
        emojiMap.put("[121]", 2131231257);
        emojiMap.put("[122]", 2131231250);
        emojiMap.put("[123]", 2131231260);
        emojiMap.put("[124]", 2131231266);
        emojiMap.put("[125]", 2131231225);
        emojiMap.put("[126]", 2131231245);
        emojiMap.put("[127]", 2131231240);
        emojiMap.put("[128]", 2131231256);
        emojiMap.put("[129]", 2131231219);
        emojiMap.put("[130]", 2131231218);
        emojiMap.put("[131]", 2131231236);
        emojiMap.put("[132]", 2131231229);
        emojiMap.put("[133]", 2131231217);
        emojiMap.put("[134]", 2131231258);
        emojiMap.put("[135]", 2131231253);
        emojiMap.put("[136]", 2131231251);
        emojiMap.put("[137]", 2131231248);
        emojiMap.put("[138]", 2131231259);
        emojiMap.put("[139]", 2131231242);
        emojiMap.put("[140]", 2131231272);
        emojiMap.put("[141]", 2131231277);
        emojiMap.put("[142]", 2131231269);
        emojiMap.put("[143]", 2131231265);
        emojiMap.put("[144]", 2131231262);
        emojiMap.put("[145]", 2131231239);
        emojiMap.put("[146]", 2131231222);
        emojiMap.put("[147]", 2131231237);
        emojiMap.put("[148]", 2131231255);
        emojiMap.put("[149]", 2131231224);
        emojiMap.put("[150]", 2131231271);
        emojiMap.put("[151]", 2131231241);
        emojiMap.put("[152]", 2131231228);
        emojiMap.put("[153]", 2131231216);
        emojiMap.put("[154]", 2131231234);
        emojiMap.put("[155]", 2131231270);
        emojiMap.put("[156]", 2131231223);
        emojiMap.put("[157]", 2131231252);
        emojiMap.put("[158]", 2131231275);
        emojiMap.put("[159]", 2131231267);
        emojiMap.put("[160]", 2131231263);
    }

    /**
     * Only type 1 is backed by a map. Any other type logs a warning and returns -1, as does a key
     * that is not in the map. Callers must check for -1 before using the result as a resource id.
     */
    public static int lookupEmojiRes(int type, String emojiText) {
        Integer val = null;
        switch (type) {
            case 1:
                val = emojiMap.get(emojiText);
                break;
            default:
                Logger.warn("the emojiMap is null!! Handle Yourself ");
        }
        if (null == val) {
            return -1;
        }
        return val.intValue();
    }
    /**
     * Returns the live static map, not a copy. Changes made through it affect lookupEmojiRes and
     * every other caller.
     */
    public static ArrayMap<String, Integer> getEmojiMap(int type){
        switch (type){
            case 1:
                return emojiMap;
            default:
                return defaultEmojiMap;
        }

    }
}
