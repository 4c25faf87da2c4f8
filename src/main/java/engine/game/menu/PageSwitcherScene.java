/*
 * Hosts four menu pages on screen 0 and switches between them with tab tiles 2 to 5 or key masks.
 * Pages are numbered 1 to 4, built lazily into a static array at number minus one, and kept there
 * until onLeave clears it. Each update ticks the current page; tab keys and taps change pages only
 * while that page reports isOpaque, and mask 131072 asks the scene manager to reload. The
 * constructor itself starts the menu music and runs onEnter, which opens page 1.
 */
package engine.game.menu;

import app.core.Painter;
import engine.data.UiLayout;
import engine.input.KeyState;
import engine.input.MusicHelper;
import engine.pager.BaseScreen;
import engine.pager.HudPainter;
import engine.scene.SceneManager;
import engine.session.MessageBanner;

public class PageSwitcherScene extends BaseScreen {
    public static final short PAGE_0 = 0;

    public static final short PAGE_1 = 1;

    public static final short PAGE_2 = 2;

    public static final short PAGE_3 = 3;

    public static final short ITEM_0 = 0;

    public static final short ITEM_1 = 1;

    public static final short ITEM_2 = 2;

    public static final short ITEM_3 = 3;

    public static final short ITEM_4 = 4;

    public static final short ITEM_5 = 5;

    private static final int FIRST_PAGE = 1;

    private static final int PAGE_COUNT = 4;

    private static BaseScreen[] pages;

    private BaseScreen currentPage;

    int lastPage;

    int pendingPage;

    public PageSwitcherScene() {
        super(0);

        this.lastPage = -1;

        this.pendingPage = -1;

        MusicHelper.playMusic(MusicHelper.MUSIC_UI);

        onEnter();
    }

    /**
     * A page already in the array is activated here; otherwise a new one is built for numbers 1 to
     * 4 and stored. Any other number fails on the array index.
     */
    private BaseScreen createPage(int pageNumber) {
        BaseScreen page = pages[(pageNumber - 1)];
        if (page == null)
            switch (pageNumber - 1) {
                case 0:
                    page = new StatsPage();

                    break;
                case 1:
                    page = new SkillPage();

                    break;
                case 2:
                    page = new ShopPage();

                    break;
                case 3:
                    page = new SystemPage();
            }
        else {
            page.activate();
        }
        pages[(pageNumber - 1)] = page;
        return page;
    }

    /**
     * The current page's tab tile is its screen id plus 1, except screen id 6, which maps to tile
     * 5; for example screen id 2 gives tile 3. The old lastPage tile is cleared first, then the
     * matching tile is marked pending and highlighted and the other tab tiles are cleared.
     */
    private void applyPage() {
        this.pendingPage = this.lastPage;
        if (this.pendingPage != -1) {
            UiLayout.getInstance().setAlternate(0, this.pendingPage, false);
        }
        for (int i = 0; i < 4; i++) {
            if (this.currentPage.getScreenId() == 6)
                this.lastPage = (this.currentPage.getScreenId() - 3 + 2);
            else
                this.lastPage = (this.currentPage.getScreenId() - 1 + 2);
            if (this.lastPage == i + 2) {
                UiLayout.getInstance().setPending(0, this.lastPage, true);

                UiLayout.getInstance().setAlternate(0, this.lastPage, true);
            } else {
                UiLayout.getInstance().setAlternate(0, i + 2, false);
            }
        }
    }

    @Override
    public void onPointer(int x, int y) {
        super.onPointer(x, y);
        if (this.currentPage != null) {
            this.currentPage.onPointer(x, y);
            if (this.currentPage.isOpaque()) {
                // A tap on tab tile i opens page i minus 1, so tile 2 opens page 1.
                for (int i = 2; i <= 5; i++) {
                    if (UiLayout.getInstance().getBounds(0, i).contains(x, y)) {
                        MusicHelper.playEffect(MusicHelper.MENU_ITEM_CHANGE);

                        HudPainter.clearSelection();

                        this.currentPage = createPage(i - 2 + 1);

                        applyPage();
                    }
                }
            } else {
                // While the page is not opaque, tabs do nothing; on a StatsPage a tab tap shows a
                // prompt instead.
                for (int i = 2; i <= 5; i++)
                    if ((UiLayout.getInstance().getBounds(0, i).contains(x, y)) && ((this.currentPage instanceof StatsPage)))
                        MessageBanner.show("Please confirm or reset");
            }
        }
    }

    @Override
    public void paint(Painter renderer) {
        super.paint(renderer);

        if (this.currentPage != null)
            this.currentPage.paint(renderer);
    }

    @Override
    protected void paintContent(Painter renderer) {
    }

    public void switchPage(int pageNumber) {
        if (this.currentPage != null) {
            this.currentPage.deactivate();
        }
        this.lastPage = (pageNumber - 1);

        this.currentPage = createPage(pageNumber);

        this.currentPage.activate();

        applyPage();
    }

    @Override
    protected void onEnter() {
        pages = new BaseScreen[4];

        switchPage(1);
    }

    @Override
    protected void onLeave() {
        // Drops every cached page and the array itself, so the next onEnter builds new pages.
        for (int i = 0; i < pages.length; i++)
            pages[i] = null;
        pages = null;
        if (this.currentPage != null) {
            this.currentPage.deactivate();

            this.currentPage = null;
        }
        HudPainter.clearSelection();
    }

    @Override
    protected void onUpdate() {
        if (this.currentPage != null) {
            this.currentPage.tick();

            if ((this.currentPage != null) && (this.currentPage.isOpaque())) {
                // i is the zero-based page index. Next wraps with (i + 1) % 4 + 1, so index 3
                // gives page 1; previous uses (i + 3) % 4 + 1, so index 0 gives page 4.
                int i = this.currentPage.getScreenId() == 6 ? 3 : this.currentPage.getScreenId() - 1;
                if (KeyState.isPressedOrNone(8))
                    switchPage((i + 1) % 4 + 1);
                else if (KeyState.isPressedOrNone(4))
                    switchPage((i + 3) % 4 + 1);
                else if (KeyState.isPressedOrNone(131072)) {
                    UiLayout.getInstance().setAlternate(0, this.lastPage, false);

                    SceneManager.getInstance().reload();
                }
            }
        }
    }
}
