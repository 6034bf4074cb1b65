/*
 * Maps bracketed numeric codes such as "[042]" to drawable resource ids for emoticon images,
 * filled once when the class loads. lookupEmojiRes turns one code into an id, returning -1 when it
 * cannot, and getEmojiMap hands out a whole map for a type. Type 1 selects emojiMap; any other
 * type goes to the warning path in lookupEmojiRes or to defaultEmojiMap in getEmojiMap. Both maps
 * are public static fields, so every caller shares and can change the same instances.
 */
package unnamed;

import cn.fenbedex.fensib.R;
import cn.fenbedex.corelib.core.Logger;
import android.support.v4.util.ArrayMap;

/**
 * Static holder only; nothing in it depends on an instance, and all state lives in the two shared
 * maps.
 */
public class EmojiResources {

    /**
     * Returned by getEmojiMap for any type other than 1. Nothing in this class adds entries to it,
     * and lookupEmojiRes never reads it, so its contents come only from outside code.
     */
    public static ArrayMap<String, Integer> defaultEmojiMap = new ArrayMap<>();

    //初始化Emoji列表
    public static ArrayMap<String, Integer> emojiMap = new ArrayMap<>();

    static {
        // Runs once when the class is initialised, before any lookup, so lookupEmojiRes and
        // getEmojiMap always see the full table. Keys are zero-padded to three digits inside
        // square brackets, and lookups compare whole strings, so "[5]" or "[005] " finds nothing
        // and yields -1. ArrayMap keeps keys in arrays sorted by hash and finds them by binary
        // search, which suits a fixed table of this size.
        emojiMap.put("[001]", R.drawable.emoji_001);
        emojiMap.put("[002]", R.drawable.emoji_002);
        emojiMap.put("[003]", R.drawable.emoji_003);
        emojiMap.put("[004]", R.drawable.emoji_004);
        emojiMap.put("[005]", R.drawable.emoji_005);
        emojiMap.put("[006]", R.drawable.emoji_006);
        emojiMap.put("[007]", R.drawable.emoji_007);
        emojiMap.put("[008]", R.drawable.emoji_008);
        emojiMap.put("[009]", R.drawable.emoji_009);
        emojiMap.put("[010]", R.drawable.emoji_010);
        emojiMap.put("[011]", R.drawable.emoji_011);
        emojiMap.put("[012]", R.drawable.emoji_012);
        emojiMap.put("[013]", R.drawable.emoji_013);
        emojiMap.put("[014]", R.drawable.emoji_014);
        emojiMap.put("[015]", R.drawable.emoji_015);
        emojiMap.put("[016]", R.drawable.emoji_016);
        emojiMap.put("[017]", R.drawable.emoji_017);
        emojiMap.put("[018]", R.drawable.emoji_018);
        emojiMap.put("[019]", R.drawable.emoji_019);
        emojiMap.put("[020]", R.drawable.emoji_020);
        emojiMap.put("[021]", R.drawable.emoji_021);
        emojiMap.put("[022]", R.drawable.emoji_022);
        emojiMap.put("[023]", R.drawable.emoji_023);
        emojiMap.put("[024]", R.drawable.emoji_024);
        emojiMap.put("[025]", R.drawable.emoji_025);
        emojiMap.put("[026]", R.drawable.emoji_026);
        emojiMap.put("[027]", R.drawable.emoji_027);
        emojiMap.put("[028]", R.drawable.emoji_028);
        emojiMap.put("[029]", R.drawable.emoji_029);
        emojiMap.put("[030]", R.drawable.emoji_030);
        emojiMap.put("[031]", R.drawable.emoji_031);
        emojiMap.put("[032]", R.drawable.emoji_032);
        emojiMap.put("[033]", R.drawable.emoji_033);
        emojiMap.put("[034]", R.drawable.emoji_034);
        emojiMap.put("[035]", R.drawable.emoji_035);
        emojiMap.put("[036]", R.drawable.emoji_036);
        emojiMap.put("[037]", R.drawable.emoji_037);
        emojiMap.put("[038]", R.drawable.emoji_038);
        emojiMap.put("[039]", R.drawable.emoji_039);
        emojiMap.put("[040]", R.drawable.emoji_040);
        emojiMap.put("[041]", R.drawable.emoji_041);
        emojiMap.put("[042]", R.drawable.emoji_042);
        emojiMap.put("[043]", R.drawable.emoji_043);
        emojiMap.put("[044]", R.drawable.emoji_044);
        emojiMap.put("[045]", R.drawable.emoji_045);
        emojiMap.put("[046]", R.drawable.emoji_046);
        emojiMap.put("[047]", R.drawable.emoji_047);
        emojiMap.put("[048]", R.drawable.emoji_048);
        emojiMap.put("[049]", R.drawable.emoji_049);
        emojiMap.put("[050]", R.drawable.emoji_050);
        emojiMap.put("[051]", R.drawable.emoji_051);
        emojiMap.put("[052]", R.drawable.emoji_052);
        emojiMap.put("[053]", R.drawable.emoji_053);
        emojiMap.put("[054]", R.drawable.emoji_054);
        emojiMap.put("[055]", R.drawable.emoji_055);
        emojiMap.put("[056]", R.drawable.emoji_056);
        emojiMap.put("[057]", R.drawable.emoji_057);
        emojiMap.put("[058]", R.drawable.emoji_058);
        emojiMap.put("[059]", R.drawable.emoji_059);
        emojiMap.put("[060]", R.drawable.emoji_060);
        emojiMap.put("[061]", R.drawable.emoji_061);
        emojiMap.put("[062]", R.drawable.emoji_062);
        emojiMap.put("[063]", R.drawable.emoji_063);
        emojiMap.put("[064]", R.drawable.emoji_064);
        emojiMap.put("[065]", R.drawable.emoji_065);
        emojiMap.put("[066]", R.drawable.emoji_066);
        emojiMap.put("[067]", R.drawable.emoji_067);
        emojiMap.put("[068]", R.drawable.emoji_068);
        emojiMap.put("[069]", R.drawable.emoji_069);
        emojiMap.put("[070]", R.drawable.emoji_070);
        emojiMap.put("[071]", R.drawable.emoji_071);
        emojiMap.put("[072]", R.drawable.emoji_072);
        emojiMap.put("[073]", R.drawable.emoji_073);
        emojiMap.put("[074]", R.drawable.emoji_074);
        emojiMap.put("[075]", R.drawable.emoji_075);
        emojiMap.put("[076]", R.drawable.emoji_076);
        emojiMap.put("[077]", R.drawable.emoji_077);
        emojiMap.put("[078]", R.drawable.emoji_078);
        emojiMap.put("[079]", R.drawable.emoji_079);
        emojiMap.put("[080]", R.drawable.emoji_080);
        emojiMap.put("[081]", R.drawable.emoji_080);
        emojiMap.put("[082]", R.drawable.emoji_082);
        emojiMap.put("[083]", R.drawable.emoji_083);
        emojiMap.put("[084]", R.drawable.emoji_084);
        emojiMap.put("[085]", R.drawable.emoji_085);
        emojiMap.put("[086]", R.drawable.emoji_086);
        emojiMap.put("[087]", R.drawable.emoji_087);
        emojiMap.put("[088]", R.drawable.emoji_088);
        emojiMap.put("[089]", R.drawable.emoji_089);
        emojiMap.put("[090]", R.drawable.emoji_090);
        emojiMap.put("[091]", R.drawable.emoji_091);
        emojiMap.put("[092]", R.drawable.emoji_092);
        emojiMap.put("[093]", R.drawable.emoji_093);
        emojiMap.put("[094]", R.drawable.emoji_094);
        emojiMap.put("[095]", R.drawable.emoji_095);
        emojiMap.put("[096]", R.drawable.emoji_096);
        emojiMap.put("[097]", R.drawable.emoji_097);
        emojiMap.put("[098]", R.drawable.emoji_098);
        emojiMap.put("[099]", R.drawable.emoji_099);
        // Past 099 the keys still use exactly three digits, so "[100]" is the form callers must
        // send; "[0100]" would not match.
        emojiMap.put("[100]", R.drawable.emoji_100);
        emojiMap.put("[101]", R.drawable.emoji_101);
        emojiMap.put("[102]", R.drawable.emoji_102);
        emojiMap.put("[103]", R.drawable.emoji_103);
        emojiMap.put("[104]", R.drawable.emoji_104);
        emojiMap.put("[105]", R.drawable.emoji_105);

        // The table continues without a gap through "[160]"; codes above that are absent and look
        // up as -1.
        emojiMap.put("[106]", R.drawable.emoji_106);
        emojiMap.put("[107]", R.drawable.emoji_107);
        emojiMap.put("[108]", R.drawable.emoji_108);
        emojiMap.put("[109]", R.drawable.emoji_109);
        emojiMap.put("[110]", R.drawable.emoji_110);
        emojiMap.put("[111]", R.drawable.emoji_111);
        emojiMap.put("[112]", R.drawable.emoji_112);
        emojiMap.put("[113]", R.drawable.emoji_113);
        emojiMap.put("[114]", R.drawable.emoji_114);
        emojiMap.put("[115]", R.drawable.emoji_115);
        emojiMap.put("[116]", R.drawable.emoji_116);
        emojiMap.put("[117]", R.drawable.emoji_117);
        emojiMap.put("[118]", R.drawable.emoji_118);
        emojiMap.put("[119]", R.drawable.emoji_119);
        emojiMap.put("[120]", R.drawable.emoji_120);
        emojiMap.put("[121]", R.drawable.emoji_121);
        emojiMap.put("[122]", R.drawable.emoji_122);
        emojiMap.put("[123]", R.drawable.emoji_123);
        emojiMap.put("[124]", R.drawable.emoji_124);
        emojiMap.put("[125]", R.drawable.emoji_125);
        emojiMap.put("[126]", R.drawable.emoji_126);
        emojiMap.put("[127]", R.drawable.emoji_127);
        emojiMap.put("[128]", R.drawable.emoji_128);
        emojiMap.put("[129]", R.drawable.emoji_129);
        emojiMap.put("[130]", R.drawable.emoji_130);
        emojiMap.put("[131]", R.drawable.emoji_131);
        emojiMap.put("[132]", R.drawable.emoji_132);
        emojiMap.put("[133]", R.drawable.emoji_133);
        emojiMap.put("[134]", R.drawable.emoji_134);
        emojiMap.put("[135]", R.drawable.emoji_135);
        emojiMap.put("[136]", R.drawable.emoji_136);
        emojiMap.put("[137]", R.drawable.emoji_137);
        emojiMap.put("[138]", R.drawable.emoji_138);
        emojiMap.put("[139]", R.drawable.emoji_139);
        emojiMap.put("[140]", R.drawable.emoji_140);
        emojiMap.put("[141]", R.drawable.emoji_141);
        emojiMap.put("[142]", R.drawable.emoji_142);
        emojiMap.put("[143]", R.drawable.emoji_143);
        emojiMap.put("[144]", R.drawable.emoji_144);
        emojiMap.put("[145]", R.drawable.emoji_145);
        emojiMap.put("[146]", R.drawable.emoji_146);
        emojiMap.put("[147]", R.drawable.emoji_147);
        emojiMap.put("[148]", R.drawable.emoji_148);
        emojiMap.put("[149]", R.drawable.emoji_149);
        emojiMap.put("[150]", R.drawable.emoji_150);
        emojiMap.put("[151]", R.drawable.emoji_151);
        emojiMap.put("[152]", R.drawable.emoji_152);
        emojiMap.put("[153]", R.drawable.emoji_153);
        emojiMap.put("[154]", R.drawable.emoji_154);
        emojiMap.put("[155]", R.drawable.emoji_155);
        emojiMap.put("[156]", R.drawable.emoji_156);
        emojiMap.put("[157]", R.drawable.emoji_157);
        emojiMap.put("[158]", R.drawable.emoji_158);
        emojiMap.put("[159]", R.drawable.emoji_159);
        // Last entry, leaving 160 keys in the map; a new code needs both a put here and a drawable
        // of the referenced name for the class to compile.
        emojiMap.put("[160]", R.drawable.emoji_160);
    }

    /**
     * Resolves one code to a drawable id. The switch picks a map by type, the map lookup gives a
     * boxed Integer or null, and null is turned into -1. Traces: (1, "[005]") gives
     * R.drawable.emoji_005; (1, "[161]") finds no key and gives -1; (2, "[005]") logs a warning,
     * leaves val null and also gives -1. A null emojiText reaches ArrayMap.get, which returns null
     * for a missing key, so it too ends as -1.
     */
    public static int lookupEmojiRes(int type, String emojiText) {
        Integer val = null;
        switch (type) {
            case 1:
                val = emojiMap.get(emojiText);
                break;
            default:
                // Only the warning is emitted here; val stays null and the method still falls
                // through to the -1 return rather than throwing.
                Logger.warn("the emojiMap is null!! Handle Yourself ");
        }
        // -1 is not a resource id from this table, so callers can test for it; the unboxing below
        // runs only once null is ruled out, which avoids a NullPointerException.
        if (null == val) {
            return -1;
        }
        return val.intValue();
    }
    /**
     * Returns the live map instance, not a copy, so a caller that edits the type 1 map changes
     * what lookupEmojiRes sees. Type 1 gives emojiMap; 0, 2 or any other value gives
     * defaultEmojiMap.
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
