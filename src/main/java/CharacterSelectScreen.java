/*
 * Draws and drives a horizontal character picker. The left and right keys step a wrapping index
 * over sixteen entries and start a slide that moves the previous portrait out and the newly chosen
 * one in; in preloaded mode the names slide with them. The up and down keys pick the first visible
 * line of a description. handleKey only changes state and loads images, while paint reads that
 * state each frame, advances the slide and the auto-scroll, and rebuilds the wrapped description
 * after handleKey has cleared it. The description comes from the class's own tables or, in
 * restricted mode, from MainCanvas and InterrogationScript data chosen by a per-index medal
 * status.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds all picker state itself; callers only need to forward keys to handleKey and call paint
 * once per frame.
 */
public class CharacterSelectScreen {
    // Resources
    public Image background;
    public Image frame;
    public Image star;
    public Image arrow;
    /**
     * Only row 0 is used for images: slot [0][0] is the current selection and slot [0][1] is the
     * one sliding out.
     */
    Image[][] portraits;
    
    // Text data
    String[][] names;
    /**
     * Sixteen entries, indexed by index, appended to the description only when not restricted.
     */
    private String[] skills;
    /**
     * Sixteen entries in the same order as skills; shown in both unrestricted and medal-less
     * restricted mode.
     */
    private String[] personalities;
    /**
     * Null means the description must be re-wrapped on the next paint; handleKey clears it on
     * every character change.
     */
    private String[] wrappedLines;
    
    // Navigation state
    public int index = 0;
    public boolean restricted;
    /**
     * When true, this screen loads none of its own background, frame, arrow or star images, and
     * paint draws only the clipped portrait and the names.
     */
    public boolean preloaded;
    
    // Layout
    int screenWidth;
    int screenHeight;
    private static final javax.microedition.lcdui.Font font;
    
    // Slide animation state
    public int slideState;       // 0=Idle, 1=Sliding Right, 2=Sliding Left
    public int slideOffset;      // Current slide offset
    public int extra;
    
    // Others
    int textScroll;              // Description scroll position
    int animFrame;               // Star animation frame
    private int scrollOffset;    // Line offset changed by the up/down keys
    
    static {
        font = javax.microedition.lcdui.Font.getFont(0, 0, 8); // FACE_SYSTEM, STYLE_PLAIN, SIZE_SMALL
    }
    
    /**
     * Builds the text tables and loads the initial images; restricted and preloaded are stored
     * only inside the try block.
     */
    public CharacterSelectScreen(boolean restricted, boolean preloaded) {
        // Stays false until the try block copies the argument, so an exception thrown before that
        // point keeps the screen in non-preloaded mode.
        this.preloaded = false;
        this.screenWidth = 240;
        this.screenHeight = 320;
        // Index order must match personalities and the starCounts table in drawTextLines, because
        // all three are read with the same index.
        this.skills = new String[] {
            "\u64c5\u957f\u724c\u578b\uff1a\u6e05\u5e7a\u4e5d\u3001\u4e00\u8272\u56db\u540c\u987a\u3001\u6e05\u9f99",
            "\u64c5\u957f\u724c\u578b\uff1a\u5c0f\u56db\u559c\u3001\u4e00\u8272\u4e09\u6b65\u9ad8\u3001\u56db\u5f52\u4e00",
            "\u64c5\u957f\u724c\u578b\uff1a\u4e09\u540c\u523b\u3001\u4e09\u6697\u523b\u3001\u5168\u5e26\u4e94",
            "\u64c5\u957f\u724c\u578b\uff1a\u4e5d\u83b2\u5b9d\u706f\u3001\u6df7\u5e7a\u4e5d\u3001\u65e0\u756a\u548c",
            "\u64c5\u957f\u724c\u578b\uff1a\u4e00\u8272\u53cc\u9f99\u4f1a\u3001\u78b0\u78b0\u548c\u3001\u6d77\u5e95\u635e\u6708",
            "\u64c5\u957f\u724c\u578b\uff1a\u7eff\u4e00\u8272\u3001\u4e00\u8272\u56db\u8282\u9ad8\u3001\u559c\u76f8\u9022",
            "\u64c5\u957f\u724c\u578b\uff1a\u5168\u4e0d\u9760\u3001\u4e09\u98ce\u523b\u3001\u5c0f\u56db\u559c",
            "\u64c5\u957f\u724c\u578b\uff1a\u559c\u76f8\u9022\u3001\u95e8\u524d\u6e05\u3001\u4e94\u95e8\u9f50",
            "\u64c5\u957f\u724c\u578b\uff1a\u78b0\u78b0\u548c\u3001\u6e05\u4e00\u8272\u3001\u5355\u9493\u5c06",
            "\u64c5\u957f\u724c\u578b\uff1a\u7ec4\u5408\u9f99\u3001\u4e09\u8272\u4e09\u540c\u987a\u3001\u5168\u53cc\u523b",
            "\u64c5\u957f\u724c\u578b\uff1a\u81ea\u6478\u3001\u65ad\u5e7a\u3001\u5341\u4e09\u5e7a",
            "\u64c5\u957f\u724c\u578b\uff1a\u8fde\u4e03\u5bf9\u3001\u5b57\u4e00\u8272\u3001\u6e05\u78b0",
            "\u64c5\u957f\u724c\u578b\uff1a\u5341\u4e09\u5e7a\u3001\u5b57\u4e00\u8272\u3001\u6760\u4e0a\u5f00\u82b1",
            "\u64c5\u957f\u724c\u578b\uff1a\u5341\u4e09\u5e7a\u3001\u4e09\u98ce\u523b\u3001\u4e94\u95e8\u9f50",
            "\u64c5\u957f\u724c\u578b\uff1a\u56db\u6760\u3001\u56db\u6697\u523b\u3001\u4e94\u95e8\u9f50",
            "\u64c5\u957f\u724c\u578b\uff1a\u5927\u56db\u559c\u3001\u5c0f\u4e09\u5143\u3001\u6df7\u5e7a\u4e5d"
        };
        this.personalities = new String[] {
            "\u54c8\u8428\u5c3c\n\u56fd\u7c4d\uff1a\u963f\u8054\u914b\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f85\u5398\u7c73 62\u5398\u7c73 \u548c87\u5398\u7c73\u3002168\u5398\u7c73\n\u6027\u683c\uff1a\u591a\u6101\u5584\u611f\uff0c\u505a\u4e8b\u7ec6\u5fc3\uff1b\u5fe0\u8bda\u4e8e\u81ea\u5df1\u7684\u4fe1\u4ef0\uff0c\u7f3a\u4e4f\u5192\u9669\u7cbe\u795e\u3002\u5728\u7231\u60c5\u4e0a\u6301\u6709\u6e29\u548c\uff0c\u4ed8\u51fa\u7684\u89c2\u70b9",
            "\u514b\u8389\u5965\u4f69\u7279\u62c9\n\u56fd\u7c4d\uff1a\u57c3\u53ca\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f88\u5398\u7c73 65\u5398\u7c73 \u548c89\u5398\u7c73\u3002170\u5398\u7c73\n\u6027\u683c\uff1a\u6d3b\u6cfc\u597d\u52a8\uff0c\u4f46\u7f3a\u4e4f\u70ed\u60c5\uff1b\u8ffd\u6c42\u5b8c\u7f8e\uff0c\u4f46\u53c8\u6807\u65b0\u7acb\u5f02\uff1b\u53d7\u4f0a\u65af\u5170\u6587\u5316\u7684\u5f71\u54cd\u5177\u6709\u6e29\u548c\u7684\u7231\u60c5\u89c2",
            "\u590f.\u7231\u666e\n\u5730\u533a\uff1a\u5357\u6781\u6d32\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f90\u5398\u7c73 62\u5398\u7c73 \u548c89\u5398\u7c73\u3002176\u5398\u7c73\n\u6027\u683c\uff1a\u70ed\u7231\u5927\u81ea\u7136\uff0c\u559c\u6b22\u548c\u52a8\u7269\u505a\u670b\u53cb\uff1b\u806a\u660e\u4e13\u6ce8\uff0c\u5411\u5f80\u63a2\u9669\uff0c\u6ce8\u91cd\u56e2\u961f\uff1b\u5173\u5fc3\u670b\u53cb\uff0c\u613f\u610f\u4e3a\u7231\u4ed8\u51fa",
            "\u59ae\u53ef.\u57fa\u5fb7\u66fc\n\u56fd\u7c4d\uff1a\u6fb3\u5927\u5229\u4e9a\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f85\u5398\u7c73 63\u5398\u7c73 \u548c86\u5398\u7c73\u3002174\u5398\u7c73\n\u6027\u683c\uff1a\u4e3e\u6b62\u9ad8\u96c5\uff0c\u6e29\u67d4\u673a\u667a\uff0c\u98ce\u5ea6\u7fe9\u7fe9\uff1b\u5177\u6709\u6210\u719f\u4e4b\u7f8e\uff1b\u70ed\u7231\u5bb6\u5ead\uff0c\u4ee5\u5bb6\u4e3a\u91cd\uff0c\u5177\u6709\u4f20\u7edf\u7684\u7231\u60c5\u89c2",
            "\u5409\u8d5b\u5c14.\u90a6\u8fb0\n\u56fd\u7c4d\uff1a\u5df4\u897f\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f92\u5398\u7c73 61\u5398\u7c73 \u548c89\u5398\u7c73\u3002178\u5398\u7c73\n\u6027\u683c\uff1a\u5929\u751f\u7231\u5192\u9669\u548c\u6311\u6218\uff0c\u5177\u5907\u5973\u5f3a\u4eba\u7684\u4e2a\u6027\u7279\u70b9\uff1b\u4e5f\u662f\u5341\u8db3\u7684\u5e7b\u60f3\u5bb6\u548c\u6d6a\u6f2b\u4e3b\u4e49\u8005\uff1b\u559c\u6b22\u5584\u826f\u53ef\u9760\u7684\u4eba",
            "\u53f6\u5361\u6377\u7433\u5a1c\n\u56fd\u7c4d\uff1a\u4fc4\u7f57\u65af\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f92\u5398\u7c73 72\u5398\u7c73 \u548c89\u5398\u7c73\u3002178\u5398\u7c73\n\u6027\u683c\uff1a\u6c89\u7a33\u5185\u655b\uff0c\u6709\u65f6\u5374\u813e\u6c14\u66b4\u8e81\uff0c\u5e26\u6709\u5f88\u5f3a\u7684\u795e\u79d8\u8272\u5f69\uff1b\u8fd0\u52a8\u80fd\u529b\u60ca\u4eba\uff1b\u52c7\u4e8e\u8ffd\u6c42\u7231\u60c5\uff0c\u53d7\u4eba\u7231\u6234",
            "\u5e03\u5415\u5c3c\n\u56fd\u7c4d\uff1a\u6cd5\u56fd\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f85\u5398\u7c73 65\u5398\u7c73 \u548c86\u5398\u7c73\u3002175\u5398\u7c73\n\u6027\u683c\uff1a\u6c14\u8d28\u7279\u6b8a\uff0c\u59a9\u5a9a\u6709\u4f59\uff0c\u67d4\u7f8e\u4e0d\u8db3\u3002\u5584\u4e8e\u6253\u626e\u8868\u73b0\uff0c\u5e73\u65f6\u5374\u53c8\u908b\u9062\u968f\u4fbf\u3002\u5bf9\u4e8e\u7231\u60c5\u4e0d\u591f\u8ba4\u771f",
            "\u838e\u8389\u5179.\u585e\u9686\n\u56fd\u7c4d\uff1a\u5357\u975e\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f87\u5398\u7c73 63\u5398\u7c73 \u548c89\u5398\u7c73\u3002174\u5398\u7c73\n\u6027\u683c\uff1a\u70ed\u8fa3\u65e0\u6bd4\uff0c\u6027\u611f\u5341\u8db3\uff0c\u5177\u6709\u5178\u578b\u7684\u975e\u6d32\u91ce\u6027\u7f8e\uff1b\u5185\u5fc3\u5584\u826f\uff0c\u6613\u4e8e\u88ab\u611f\u52a8\uff1b\u5bf9\u4e8e\u5185\u655b\u6df1\u6c89\u7684\u4eba\u60c5\u6709\u72ec\u949f",
            "\u59c6\u62dc\u5c3c\u9a6c\u62c9\u9a6c\n\u56fd\u7c4d\uff1a\u6590\u6d4e\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f93\u5398\u7c73 66\u5398\u7c73 \u548c91\u5398\u7c73\u3002178\u5398\u7c73\n\u6027\u683c\uff1a\u6267\u7740\u4e8e\u4f20\u7edf\u548c\u4fe1\u4ef0\uff0c\u5e76\u52aa\u529b\u5b9e\u8df5\uff1b\u751f\u6d3b\u4e2d\u5f00\u6717\u53cb\u5584\uff0c\u559c\u6b22\u70ed\u95f9\uff1b\u68a6\u60f3\u5ac1\u7ed9\u4e00\u540d\u5efa\u7b51\u8bbe\u8ba1\u5e08",
            "\u97e9\u5f69\u82f1\n\u56fd\u7c4d\uff1a\u97e9\u56fd\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f89\u5398\u7c73 62\u5398\u7c73 \u548c87\u5398\u7c73\u3002172\u5398\u7c73\n\u6027\u683c\uff1a\u79ef\u6781\u5411\u4e0a\uff0c\u6e29\u67d4\u800c\u53c8\u5178\u96c5\u7aef\u5e84\uff1b\u867d\u51fa\u81ea\u5c0f\u5bb6\u5374\u6709\u5927\u5bb6\u95fa\u79c0\u7684\u98ce\u8303\uff1b\u7231\u60c5\u4e2d\u4e0d\u4e4f\u73b0\u5b9e\u7684\u6210\u5206",
            "\u897f\u8482\u8bfa\u54c8\u4e3d\u67e5\n\u56fd\u7c4d\uff1a\u9a6c\u6765\u897f\u4e9a\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f82\u5398\u7c73 62\u5398\u7c73 \u548c90\u5398\u7c73\u3002173\u5398\u7c73\n\u6027\u683c\uff1a\u6e29\u67d4\u53ef\u7231\uff0c\u5fc3\u5730\u5584\u826f\uff0c\u6709\u6c42\u5fc5\u5e94\uff1b\u4e8b\u4e1a\u5fc3\u5f3a\uff0c\u610f\u5fd7\u575a\u5b9a\uff1b\u949f\u60c5\u5b89\u9759\u7231\u601d\u8003\u7684\u4eba",
            "\u5e0c\u62c9\u91cc.\u51ef\u8389\n\u56fd\u7c4d\uff1a\u7f8e\u56fd\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f86\u5398\u7c73 64\u5398\u7c73 \u548c87\u5398\u7c73\u3002171\u5398\u7c73\n\u6027\u683c\uff1a\u5916\u5411\u5f00\u6717\uff0c\u4f46\u60c5\u7eea\u4e0d\u7a33\u5b9a\u5584\u53d8\uff1b\u505a\u4e8b\u79ef\u6781\uff0c\u53c8\u5177\u6709\u826f\u597d\u7684\u6c9f\u901a\u80fd\u529b\uff1b\u5d07\u5c1a\u4e00\u89c1\u949f\u60c5",
            "\u5343\u60e0\n\u56fd\u7c4d\uff1a\u65e5\u672c\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f82\u5398\u7c73 60\u5398\u7c73 \u548c83\u5398\u7c73\u3002165\u5398\u7c73\n\u6027\u683c\uff1a\u767e\u4f9d\u767e\u987a\uff0c\u6587\u96c5\u800c\u5185\u5411\uff1b\u6267\u7740\u4e8e\u81ea\u5df1\u7684\u4fe1\u5ff5\u548c\u8ffd\u6c42\uff0c\u62e5\u6709\u73b0\u5b9e\u7684\u7231\u60c5\u89c2",
            "\u96c5\u5178\u5a1c\n\u56fd\u7c4d\uff1a\u5e0c\u814a\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f79\u5398\u7c73 60\u5398\u7c73 \u548c81\u5398\u7c73\u3002170\u5398\u7c73\n\u6027\u683c\uff1a\u672c\u6027\u5584\u826f\uff0c\u4e14\u6709\u4e00\u9897\u535a\u7231\u4e4b\u5fc3\uff1b\u6709\u53e4\u5e0c\u814a\u7f8e\u5973\u7684\u5185\u6db5\u795e\u97f5\uff0c\u559c\u7231\u5e0c\u814a\u6587\u5b66\u54f2\u5b66\uff1b\u559c\u6b22\u6709\u82f1\u96c4\u6c14\u6982\u7684\u4eba",
            "\u5361\u7433\u5a1c.\u5361\u666e\n\u56fd\u7c4d\uff1a\u5370\u5ea6\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f80\u5398\u7c73 60\u5398\u7c73 \u548c82\u5398\u7c73\u3002167\u5398\u7c73\n\u6027\u683c\uff1a\u4e2a\u6027\u8c6a\u723d\uff0c\u8ba8\u538c\u4f2a\u541b\u5b50\uff0c\u7231\u542c\u516b\u5366\u3002\u5bf9\u4eba\u751f\u5145\u6ee1\u5e7b\u60f3\uff1b\u7231\u60c5\u6001\u5ea6\u8c28\u614e\u4e13\u4e00",
            "\u96ea\u7fbd\n\u56fd\u7c4d\uff1a\u4e2d\u56fd\n\u4e09\u56f4\u8eab\u9ad8\uff1a\u80f8\u3001\u8170\u3001\u81c0\u5206\u522b\u662f84\u5398\u7c73 62\u5398\u7c73 \u548c86\u5398\u7c73\u3002168\u5398\u7c73\n\u6027\u683c\uff1a\u6e29\u67d4\u4f3c\u6c34\uff0c\u53c8\u5145\u6ee1\u6d3b\u529b\uff1b\u65e2\u5177\u6709\u73b0\u4ee3\u5973\u6027\u7684\u67d4\u5a9a\u4e4b\u7f8e\uff0c\u53c8\u5177\u6709\u4e1c\u65b9\u5973\u6027\u7684\u53e4\u5178\u7f8e\uff0c\u5bf9\u53cb\u60c5\u7231\u60c5\u4e13\u4e00\uff0c\u4eba\u7f18\u6781\u4f73"
        };
        
        // Any image load failure is swallowed, leaving the affected fields null.
        try {
            this.restricted = restricted;
            this.preloaded = preloaded;
            
            if (!this.preloaded) {
                // These four images are loaded only in non-preloaded mode, the only mode in which
                // paint draws them.
                background = Image.createImage("/IMGE/menu0.png");
                frame = Image.createImage("/IMGE/kuangt.png");
                arrow = Image.createImage("/IMGE/jiantou.png");
                star = Image.createImage("/IMGE/xingxing.png");
            }
            
            portraits = new Image[2][2];
            names = new String[2][2];
            
            // Initial portraits for both slide slots of row 0
            for (int i = 0; i < 2; i++) {
                // Fills both slots with ren0 and ren1 even though index starts at 0; the first
                // left or right press reloads both slots.
                portraits[0][i] = Image.createImage("/IMGE/ren" + i + ".png");
                if (this.preloaded) {
                    // characterNames is read at indexes 0 to 15 by handleKey, so it needs at least
                    // sixteen entries.
                    names[1][i] = InterrogationScript.characterNames[i];
                }
            }
        } catch (Exception e) {
            // Keep silent
        }
    }
    
    /**
     * Keys 4 and 6 change the character only while no slide runs; 2 and 8 move the description's
     * starting line.
     */
    public void handleKey(int keyCode) {
        if (keyCode == 4) { // Left
            // Presses during a running slide are ignored, so the two slot images never change
            // mid-animation.
            if (this.slideState == 0) {
                this.slideOffset = 0;
                this.slideState = 1; // Slide Right
                
                int oldIndex = this.index;
                if (this.index > 0) {
                    this.index--;
                } else {
                    // Wraps from the first entry to the last (0 to 15); the right branch wraps 15
                    // back to 0.
                    this.index = 15;
                }
                
                // Forces drawDescription to rebuild the text for the new index and to restart its
                // auto-scroll.
                this.wrappedLines = null;
                this.scrollOffset = 0;
                
                try {
                    // The old selection goes into slot 1 and the new one into slot 0; if a load
                    // fails, the slot keeps its previous image.
                    this.portraits[0][1] = Image.createImage("/IMGE/ren" + oldIndex + ".png");
                    this.portraits[0][0] = Image.createImage("/IMGE/ren" + this.index + ".png");
                    
                    if (this.preloaded) {
                        this.names[1][1] = InterrogationScript.characterNames[oldIndex];
                        this.names[1][0] = InterrogationScript.characterNames[this.index];
                    }
                } catch (Exception e) {}
            }
        } else if (keyCode == 6) { // Right
            if (this.slideState == 0) {
                this.slideOffset = 0;
                this.slideState = 2; // Slide Left
                
                int oldIndex = this.index;
                if (this.index < 15) {
                    this.index++;
                } else {
                    this.index = 0;
                }
                
                this.wrappedLines = null;
                this.scrollOffset = 0;
                
                try {
                    this.portraits[0][1] = Image.createImage("/IMGE/ren" + oldIndex + ".png");
                    this.portraits[0][0] = Image.createImage("/IMGE/ren" + this.index + ".png");
                    
                    if (this.preloaded) {
                        this.names[1][1] = InterrogationScript.characterNames[oldIndex];
                        this.names[1][0] = InterrogationScript.characterNames[this.index];
                    }
                } catch (Exception e) {}
            }
        } else if (keyCode == 2 && this.scrollOffset > 0) { // UP
            this.scrollOffset--;
        } else if (keyCode == 8) { // Down
            this.scrollOffset++;
        }
    }
    
    /**
     * Draws the background, the sliding content and, outside preloaded mode, the frame,
     * description and arrows, in that back-to-front order.
     */
    public void paint(Graphics g) {
        // Background
        if (!this.preloaded && this.background != null) {
            g.drawImage(this.background, 0, 0, 0);
        }
        
        // Slide Content
        if (this.preloaded) {
            // Limits the portrait to rows 87 through 225 so that sliding images do not overlap the
            // names below.
            g.setClip(0, 87, this.screenWidth, 139);
            drawSlidingPortraits(g, 0, 90);
            g.setClip(0, 0, this.screenWidth, this.screenHeight);
            // Names are drawn after the portraits, so they use the slide offset and state that
            // drawSlidingPortraits already advanced this frame.
            drawSlidingNames(g, 1, 270);
        } else {
            // Outside preloaded mode the portraits are drawn unclipped at y 45 and no names are
            // drawn.
            drawSlidingPortraits(g, 0, 45);
        }
        
        if (!this.preloaded) {
            // Draws the frame at y 215 (320 minus 105); the second copy uses transform 2,
            // Sprite.TRANS_MIRROR, and sits one frame width to the right, giving a mirrored pair.
            g.drawRegion(this.frame, 0, 0, this.frame.getWidth(), this.frame.getHeight(), 0, 0, this.screenHeight - 105, 0);
            g.drawRegion(this.frame, 0, 0, this.frame.getWidth(), this.frame.getHeight(), 2, 0 + this.frame.getWidth(), this.screenHeight - 105, 0);
            
            drawDescription(g);
            
            // The arrow image holds two 12-pixel cells; the left cell is drawn at x 8 and the
            // right cell at x 220.
            g.drawRegion(this.arrow, 0, 0, 12, 12 + 1, 0, 8, 20, 0);
            g.drawRegion(this.arrow, 12, 0, 12, 12 + 1, 0, this.screenWidth - 20, 20, 0);
        }
    }
    
    /**
     * Mirrors the portrait positions for the name row but never advances slideOffset itself.
     */
    private void drawSlidingNames(Graphics g, int row, int y) {
        if (this.slideState == 0) {
            drawOutlinedText(g, this.names[row][0], (this.screenWidth - font.stringWidth(this.names[row][0])) / 2, y, 0);
        }
        if (this.slideState == 1) {
            // In state 1 the old name moves right from the centre while the new one follows one
            // screen width behind it.
            drawOutlinedText(g, this.names[row][1], this.slideOffset + (this.screenWidth - font.stringWidth(this.names[row][1])) / 2, y, 0);
            drawOutlinedText(g, this.names[row][0], this.slideOffset + (this.screenWidth - font.stringWidth(this.names[row][0])) / 2 - this.screenWidth, y, 0);
        }
        if (this.slideState == 2) {
            drawOutlinedText(g, this.names[row][1], (this.screenWidth - font.stringWidth(this.names[row][1])) / 2 - this.slideOffset, y, 0);
            drawOutlinedText(g, this.names[row][0], (this.screenWidth - font.stringWidth(this.names[row][0])) / 2 - this.slideOffset + this.screenWidth, y, 0);
        }
    }
    
    /**
     * Advances the slide by 24 pixels per call before drawing. With a width of 240, ten calls
     * reach 240; the eleventh call sets state 0 but still draws once at 240, where the new image
     * is centred.
     */
    private void drawSlidingPortraits(Graphics g, int row, int y) {
        if (this.slideState == 0) {
            g.drawImage(this.portraits[row][0], (this.screenWidth - this.portraits[row][0].getWidth()) / 2, y, 0);
        }
        if (this.slideState == 1) {
            if (this.slideOffset < this.screenWidth) {
                this.slideOffset += 24;
            } else {
                this.slideState = 0;
            }
            // Both images are centred using slot 0's width, so the old image is offset correctly
            // only when both portraits share a width.
            g.drawImage(this.portraits[row][1], this.slideOffset + (this.screenWidth - this.portraits[row][0].getWidth()) / 2, y, 0);
            g.drawImage(this.portraits[row][0], this.slideOffset + (this.screenWidth - this.portraits[row][0].getWidth()) / 2 - this.screenWidth, y, 0);
        }
        if (this.slideState == 2) {
            if (this.slideOffset < this.screenWidth) {
                this.slideOffset += 24;
            } else {
                this.slideState = 0;
            }
            // In state 2 the old image moves left from the centre and the new one enters one
            // screen width to its right.
            g.drawImage(this.portraits[row][1], (this.screenWidth - this.portraits[row][0].getWidth()) / 2 - this.slideOffset, y, 0);
            g.drawImage(this.portraits[row][0], (this.screenWidth - this.portraits[row][0].getWidth()) / 2 - this.slideOffset + this.screenWidth, y, 0);
        }
    }
    
    /**
     * Lazily wraps the description for the current index, then auto-scrolls it upward inside a
     * fixed window.
     */
    private void drawDescription(Graphics g) {
        try {
            if (this.wrappedLines == null) {
                this.textScroll = 0;
                // Text source: unrestricted shows personality plus skills; restricted with medal
                // status 0 shows personality only; any other status shows the clue note.
                if (!this.restricted) {
                    this.wrappedLines = wrapText(this.personalities[this.index] + "\n" + this.skills[this.index] + "\n", this.screenWidth - 60, font);
                } else if (MainCanvas.medalStatus[this.index] == 0) {
                    this.wrappedLines = wrapText(this.personalities[this.index] + "\n", this.screenWidth - 60, font);
                } else {
                    this.wrappedLines = wrapText(InterrogationScript.clueNotes[this.index] + "\n", this.screenWidth - 60, font);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        // The text window covers rows 232 to 294, and lines start below its bottom edge at 295.
        g.setClip(0, 232, this.screenWidth, 63);
        
        if (this.wrappedLines != null) {
            // Scroll logic
             if (this.textScroll < this.wrappedLines.length * (font.getHeight() + 2) + 4 * (font.getHeight() + 2)) {
                this.textScroll += 4;
            } else {
                this.textScroll = 0;
            }
            
            if (this.restricted && MainCanvas.medalStatus[this.index] != 0) {
                // Pins the text so its first line sits at y 231, with no auto-scroll for clue
                // notes.
                this.textScroll = 64;
            }
            
            // Starts at the line the up and down keys chose, at most 20 lines
            drawTextLines(g, this.wrappedLines, 27, 295 - this.textScroll, this.scrollOffset, 20, font);
        }
        
        g.setClip(0, 0, this.screenWidth, this.screenHeight);
    }
    
    /**
     * Splits text into lines no wider than width by summing single-character widths; each newline
     * also ends a line and is dropped from it.
     */
    public String[] wrapText(String text, int width, Font font) {
        int attr = 0;
        Vector v = new Vector();
        int cw = 0;
        int numLines = 0;
        int length = text.length();
        int lastPos = 0;
        int index = 0;
        do {
            cw = 0;
            attr = 0;
            // lastPos marks where the current line starts; index is left at the first character of
            // the next line.
            lastPos = index;
            while (index < length) {
                if (text.charAt(index) == '\n') {
                    // attr records that the line ended on a newline, so the substring below can
                    // drop that character.
                    attr = 1;
                    index++;
                    break;
                }
                
                cw += font.stringWidth("" + text.charAt(index));
                
                // The overflowing character starts the next line
                if (cw > width) {
                    break;
                }
                
                index++;
            }
            
            // numLines always equals the vector's size, because each loop pass adds exactly one
            // line.
            numLines++;
            if (attr != 0) {
                // index has already moved past the newline, so index - 1 excludes it. For example,
                // "ab\ncd\n" gives "ab" and "cd".
                v.addElement(text.substring(lastPos, index - 1));
            } else {
                v.addElement(text.substring(lastPos, index));
            }
        } while (index < length);
        
        String[] lines = new String[numLines];
        v.copyInto(lines);
        
        return lines;
    }
    
    /**
     * Layers the string as a black ring two pixels out, a pink ring one pixel out and a white
     * centre, each ring made of four offset copies.
     */
    private void drawOutlinedText(Graphics g, String str, int x, int y, int anchor) {
        g.setColor(0, 0, 0);
        g.drawString(str, x - 2, y, anchor);
        g.drawString(str, x + 2, y, anchor);
        g.drawString(str, x, y - 2, anchor);
        g.drawString(str, x, y + 2, anchor);
        
        g.setColor(250, 43, 131);
        g.drawString(str, x - 1, y, anchor);
        g.drawString(str, x + 1, y, anchor);
        g.drawString(str, x, y - 1, anchor);
        g.drawString(str, x, y + 1, anchor);
        
        g.setColor(255, 255, 255);
        g.drawString(str, x, y, anchor);
    }
    
    /**
     * Draws up to maxLines lines starting at a clamped startLine, then the animated star row, and
     * returns the clamped start.
     */
    private int drawTextLines(Graphics g, String[] lines, int x, int y, int startLine, int maxLines, Font font) {
        int currentIndex = startLine;
        int padding = 2;
        int lineHeight = font.getHeight() + padding;
        
        g.setFont(font);
        
        if (currentIndex <= 0) currentIndex = 0;
        // Keeps at least the last line drawable even when startLine exceeds the text.
        if (currentIndex >= lines.length - 1) currentIndex = lines.length - 1;
        
        g.setColor(255, 255, 255); // white
        
        for (int i = 0; i < maxLines && i + currentIndex < lines.length; i++) {
            drawOutlinedText(g, lines[i + currentIndex], x, y + i * lineHeight, 0);
        }
        
        // Star counts per character, indexed like skills and personalities, so the table needs
        // sixteen entries.
        int[] starCounts = {4, 3, 2, 1, 5, 2, 1, 4, 3, 4, 3, 2, 1, 5, 2, 1};
        
        // The star frame advances once per call, cycling 0 to 3, which is once per paint.
        if (this.animFrame < 3) {
            this.animFrame++;
        } else {
            this.animFrame = 0;
        }
        
        if (!this.restricted) {
            for (int i = 0; i < starCounts[this.index]; i++) {
                // The star row is placed one line below the last line of the whole array, not the
                // last line drawn, with stars 16 pixels apart.
                drawStar(g, this.star, x + i * 16, y + (lines.length - 1) * lineHeight + lineHeight);
            }
        }
        
        return currentIndex;
    }
    
    /**
     * Picks one of four 15-by-16 cells laid side by side at x 0, 15, 30 and 45 in the star image.
     */
    private void drawStar(Graphics g, Image img, int x, int y) {
        if (this.animFrame == 0) {
             g.drawRegion(img, 0, 0, 15, 16, 0, x, y, 0);
        }
        if (this.animFrame == 1) {
             g.drawRegion(img, 15, 0, 15, 16, 0, x, y, 0);
        }
        if (this.animFrame == 2) {
             g.drawRegion(img, 30, 0, 15, 16, 0, x, y, 0);
        }
        if (this.animFrame == 3) {
             g.drawRegion(img, 45, 0, 15, 16, 0, x, y, 0);
        }
    }
}
