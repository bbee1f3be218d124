/*
 * Client screen for a claim statue menu that draws its own dark panel and switches between pages.
 * The pages are a home menu, permission categories with per-role toggles, access settings, member
 * management and ownership transfer, rename, admin claim size and mini-game options.
 * rebuildButtons clears every widget and recreates the current page's widgets from the statue
 * block entity. It runs on init, on every page change, and whenever containerTick sees the
 * statue's data revision change. Most actions reach the server as menu button ids through click;
 * rename and member actions go as network payloads.
 */
package fr.lorrilor.evoclaim.client.screen;

import fr.lorrilor.evoclaim.api.EvoClaimApi;
import fr.lorrilor.evoclaim.menu.ClaimStatueMenu;
import fr.lorrilor.evoclaim.network.MemberActionPayload;
import fr.lorrilor.evoclaim.network.RenameClaimPayload;
import fr.lorrilor.evoclaim.world.level.block.entity.ClaimStatueBlockEntity;

import java.util.EnumMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Widget positions are offsets from leftPos/topPos, so the whole layout follows the panel when the
 * window is resized and init runs again.
 */
public final class ClaimStatueScreen extends AbstractContainerScreen<ClaimStatueMenu> {
    /**
     * Number of permission toggles visible at once; longer category lists get up/down arrows,
     * wheel scrolling and a range label.
     */
    private static final int PERMISSION_ROWS = 8;
    /**
     * Source of every displayed value; while it is null, rebuildButtons adds no widgets at all.
     */
    private ClaimStatueBlockEntity statue;
    /**
     * Drives both which widgets rebuildButtons creates and which headings and panels renderLabels
     * draws.
     */
    private Page page = Page.HOME;
    /**
     * Role whose permissions the toggles read and write on grade pages; it starts at VISITOR and
     * is kept when switching categories or going back home.
     */
    private ClaimStatueBlockEntity.ClaimRole editedRole = ClaimStatueBlockEntity.ClaimRole.VISITOR;
    /**
     * Index of the first visible permission row, clamped by buildPermissionPage to the range 0 to
     * list size minus PERMISSION_ROWS.
     */
    private int permissionScroll;

    /**
     * Member page state: scroll offset, search text that survives rebuilds, the search box, seven
     * visible rows, whether the scrollbar thumb is being dragged, and the filtered member count
     * from the last build, which the scrollbar and wheel handlers read.
     */
    private int memberScroll; private String memberSearch = ""; private EditBox memberSearchBox; private static final int MEMBER_ROWS = 7; private boolean draggingMembers; private int memberCount;

    /**
     * Integer.MIN_VALUE marks "no revision seen yet"; containerTick compares this against the
     * statue's current revision to decide on a rebuild.
     */
    private int lastSeenRevision = Integer.MIN_VALUE;

    /**
     * Last permission clicked; renderLabels shows its tooltip text in the description panel, and
     * null shows the "select a permission" hint instead.
     */
    private ClaimStatueBlockEntity.Permission selectedPermission;

    /**
     * Set to null before entering the rename page so the box is seeded from the stored claim name
     * rather than earlier typing.
     */
    private EditBox claimNameBox;
    private MiniGameCategory miniGameCategory = MiniGameCategory.GENERAL;
    /**
     * Option whose tooltip fills the mini-game description panel; reset to null on each category
     * change.
     */
    private MiniGameOption selectedMiniGameOption;
    /**
     * States shown on permission toggles, filled lazily from the statue and flipped locally on
     * click so the label changes before the server answers. Cleared at the start of every rebuild,
     * so each rebuild re-reads the statue.
     */
    private final EnumMap<ClaimStatueBlockEntity.Permission, Boolean> displayedStates =
            new EnumMap<>(ClaimStatueBlockEntity.Permission.class);

    /**
     * Only stores the menu and sets a fixed 540 by 310 panel; AbstractContainerScreen centres
     * leftPos and topPos from imageWidth and imageHeight when init runs.
     */
    public ClaimStatueScreen(
            final ClaimStatueMenu menu,
            final Inventory inventory,
            final Component title
    ) {
        super(menu, inventory, title);
        this.imageWidth = 540;
        this.imageHeight = 310;
    }

    @Override
    protected void init() {
        super.init();
        // Resolves the statue for the local player; taking the revision here stops the first tick
        // from triggering a second identical rebuild.
        this.statue = this.menu.getStatue(this.minecraft.player);
        this.lastSeenRevision = this.statue == null
                ? Integer.MIN_VALUE
                : this.statue.getDataRevision();
        this.rebuildButtons();
    }

    @Override
    protected void containerTick() {
        super.containerTick();
        // A null result keeps the previously known statue instead of blanking the screen.
        final var current = this.menu.getStatue(this.minecraft.player);
        if (current != null) {
            this.statue = current;
        }
        // Rebuilds only when the statue reports a new revision, for example after the server
        // applied a toggle, so widgets pick up server-side changes without being recreated every
        // tick.
        if (this.statue != null && this.statue.getDataRevision() != this.lastSeenRevision) {
            this.lastSeenRevision = this.statue.getDataRevision();
            this.rebuildButtons();
        }
    }

    private void rebuildButtons() {
        // Both the widgets and the cached toggle states are dropped first, so nothing from the
        // previous page or previous data survives into the new build.
        this.clearWidgets();
        this.displayedStates.clear();
        if (this.statue == null) {
            return;
        }
        // Owner rights: the "evoclaim_bypass" player tag always grants them; otherwise an admin
        // claim requires permission level 2 and a normal claim requires being the statue's owner.
        // These rights gate configuration, size, mini-games, upgrade, boundaries and recovery.
        final boolean owner = this.minecraft.player.getTags().contains("evoclaim_bypass") || (this.statue.isAdminClaim()
                ? this.minecraft.player.hasPermissions(2)
                : this.statue.isOwner(this.minecraft.player));
        final boolean adminClaim = this.statue.isAdminClaim();
        // Member management and renaming are decided by the statue itself, independently of the
        // owner flag above.
        final boolean manager = this.statue.canManageMembers(this.minecraft.player);
        final boolean canRename = this.statue.canRenameClaim(this.minecraft.player);

        // Home buttons form one centred column: imageWidth / 2 - 90 = 180 is the left edge of a
        // 180-wide button. The column starts at y 78 and steps 32 only for buttons actually added,
        // so hidden entries leave no gaps.
        if (this.page == Page.HOME) {
            this.permissionScroll = 0;
            final int centerX = this.imageWidth / 2 - 90;
            int y = 78;
            if (owner) {
                // Configuration always opens the first permission category, CONSTRUCTION, with
                // scroll and selection reset.
                this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.configuration"), b -> {
                    this.page = Page.CONSTRUCTION;
                    this.permissionScroll = 0;
                    this.selectedPermission = null;
                    this.rebuildButtons();
                }).bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                y += 32;
            }
            if (canRename) {
                this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.rename"), b -> {
                    this.page = Page.RENAME;
                    this.claimNameBox = null;
                    this.rebuildButtons();
                }).bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                y += 32;
            }
            // The members page is not offered on admin claims even to managers.
            if (manager && !adminClaim) {
                this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.members"), b -> {
                    this.page = Page.MEMBERS;
                    this.memberScroll = 0; this.memberSearch = "";
                    this.rebuildButtons();
                }).bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                y += 32;
            }
            if (owner) {
                // Admin claims get size and mini-game pages instead of the upgrade button; the y
                // += 32 after the if/else steps past whichever button was placed last.
                if (adminClaim) {
                    this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.admin_size"), b -> {
                        this.page = Page.ADMIN_SIZE;
                        this.rebuildButtons();
                    }).bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                    y += 32;
                    this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.minigames"), b -> {
                        this.page = Page.MINIGAMES;
                        this.rebuildButtons();
                    }).bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                } else {
                    this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.upgrade"), b -> this.click(ClaimStatueMenu.BUTTON_OPEN_UPGRADE))
                            .bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                }
                y += 32;
                this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.boundaries"), b -> this.click(ClaimStatueMenu.BUTTON_BOUNDARIES))
                        .bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
                y += 32;
                this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.recover_claim"), b -> this.click(ClaimStatueMenu.BUTTON_RECOVER))
                        .bounds(this.leftPos + centerX, this.topPos + y, 180, 22).build());
            }
            return;
        }
        // Each non-home page has its own builder. Any page not listed here, meaning the permission
        // categories, falls through to buildPermissionPage.
        if (this.page == Page.MEMBERS) { this.buildMembersPage(); return; }
        if (this.page == Page.TRANSFER) { this.buildTransferPage(); return; }
        if (this.page == Page.RENAME) {
            this.buildRenamePage();
            return;
        }
        if (this.page == Page.ADMIN_SIZE) {
            this.buildAdminSizePage();
            return;
        }
        if (this.page == Page.MINIGAMES) {
            this.buildMiniGamesPage();
            return;
        }
        if (this.page == Page.ACCESS) {
            this.buildAccessPage();
            return;
        }
        this.buildPermissionPage(adminClaim);
    }

    /**
     * Shows a window of up to eight toggles from the page's permission list. With 14 INTERACTIONS
     * entries, maxScroll is 6, and a scroll of 6 shows indices 6 to 13.
     */
    private void buildPermissionPage(final boolean adminClaim) {
        final List<ClaimStatueBlockEntity.Permission> options = this.page.permissions;
        final int maxScroll = Math.max(0, options.size() - PERMISSION_ROWS);
        // Clamping here keeps a stale scroll value valid when switching to a shorter category or
        // after data changes.
        this.permissionScroll = Math.max(0, Math.min(this.permissionScroll, maxScroll));
        this.buildCategorySidebar();

        // Role tabs appear only on grade pages of normal claims; elsewhere the toggles edit the
        // VISITOR value, as chosen in addPermissionToggle.
        if (!adminClaim && this.page.usesGrades) {
            this.buildRoleTabs();
        }
        int listTop = 103;
        // Rows are 23 px apart from y 103, and the loop stops early when fewer than eight entries
        // remain.
        for (int row = 0; row < PERMISSION_ROWS; row++) {
            final int index = this.permissionScroll + row;
            if (index >= options.size()) {
                break;
            }
            this.addPermissionToggle(142, listTop + row * 23, options.get(index), adminClaim);
        }
        // Arrows sit at x 393, the down arrow 161 px below the up arrow, and each is disabled at
        // its end of the range.
        if (options.size() > PERMISSION_ROWS) {
            final Button up = Button.builder(Component.literal("^"), b -> {
                        if (this.permissionScroll > 0) {
                            this.permissionScroll--;
                            this.rebuildButtons();
                        }
                    })
                    .bounds(this.leftPos + 393, this.topPos + listTop, 22, 20).build();
            up.active = this.permissionScroll > 0;
            this.addRenderableWidget(up);
            final Button down = Button.builder(Component.literal("v"), b -> {
                        if (this.permissionScroll < maxScroll) {
                            this.permissionScroll++;
                            this.rebuildButtons();
                        }
                    })
                    .bounds(this.leftPos + 393, this.topPos + listTop + 161, 22, 20).build();
            down.active = this.permissionScroll < maxScroll;
            this.addRenderableWidget(down);
        }
        this.addBackButton();
    }

    /**
     * Splits 518 px evenly across all roles with 3 px gaps using integer division; for n roles
     * each tab is (518 - 3 * (n - 1)) / n wide, for example (518 - 9) / 4 = 127 for four.
     */
    private void buildRoleTabs() {
        final ClaimStatueBlockEntity.ClaimRole[] roles = ClaimStatueBlockEntity.ClaimRole.values();
        final int totalWidth = 518;
        final int gap = 3;
        final int buttonWidth = (totalWidth - gap * (roles.length - 1)) / roles.length;
        int x = this.leftPos + 11;
        for (final ClaimStatueBlockEntity.ClaimRole role : roles) {
            final Button button = Button.builder(role.displayName(), b -> {
                        // Changing role resets scroll and selection, because the same rows now
                        // show a different role's values.
                        this.editedRole = role;
                        this.permissionScroll = 0;
                        this.selectedPermission = null;
                        this.rebuildButtons();
                    })
                    .bounds(x, this.topPos + 68, buttonWidth, 20).build();
            // The tab of the role being edited is disabled, which also marks it as selected.
            button.active = role != this.editedRole;
            this.addRenderableWidget(button);
            x += buttonWidth + gap;
        }
    }

    /**
     * Fixed category order, one 125-wide button every 20 px from y 103, so the ten entries end at
     * y 303 inside the 310-high panel. ACCESS is reached only from here; its page draws no
     * sidebar, so leaving it goes through the back button to HOME.
     */
    private void buildCategorySidebar() {
        final Page[] categories = {
                Page.CONSTRUCTION, Page.CONTAINERS, Page.INTERACTIONS, Page.EXPLOSIONS,
                Page.COMBAT, Page.CREATURES, Page.SURVIVAL, Page.ENVIRONMENT, Page.CLOVER,
                Page.ACCESS
        };
        int y = 103;
        for (final Page category : categories) {
            final Button button = Button.builder(Component.translatable(category.titleKey), b -> {
                        this.page = category;
                        this.permissionScroll = 0;
                        this.selectedPermission = null;
                        this.rebuildButtons();
                    })
                    .bounds(this.leftPos + 10, this.topPos + y, 125, 20).build();
            // The current category's button is disabled as the selection marker.
            button.active = category != this.page;
            this.addRenderableWidget(button);
            y += 20;
        }
    }

    /**
     * Builds one 245-wide toggle whose label carries the translated permission name and a green ON
     * or red OFF suffix, and whose click sends a role-and-permission button id.
     */
    private void addPermissionToggle(
            final int x,
            final int y,
            final ClaimStatueBlockEntity.Permission permission,
            final boolean adminClaim
    ) {
        // On admin claims or non-grade pages the toggle always reads and writes the VISITOR role;
        // otherwise it uses the role chosen in the tabs.
        final ClaimStatueBlockEntity.ClaimRole effectiveRole = !adminClaim
                && this.page.usesGrades ? this.editedRole : ClaimStatueBlockEntity.ClaimRole.VISITOR;
        // The first toggle for a permission in a build reads the statue; the value is then held in
        // displayedStates until the next rebuild clears it.
        final boolean state = this.displayedStates.computeIfAbsent(
                permission,
                p -> this.statue.isRoleAllowed(effectiveRole, p)
        );

        // Translation key from the enum name, for example PLACE_BLOCKS gives
        // permission.evoclaim.place_blocks; the tooltip key follows the same pattern.
        final String key = "permission.evoclaim."
                + permission.name().toLowerCase(Locale.ROOT);
        final Component text = Component.translatable(key)
                .withStyle(ChatFormatting.WHITE)
                .append(Component.literal(state ? "   [ON]" : "   [OFF]")
                        .withStyle(state ? ChatFormatting.GREEN : ChatFormatting.RED));
        final Button button = Button.builder(text, b -> {
                    // The click is recorded as the selection before the BANNED check, so the
                    // description panel updates even when no toggle is sent.
                    this.selectedPermission = permission;
                    if (!adminClaim && this.page.usesGrades
                            && this.editedRole == ClaimStatueBlockEntity.ClaimRole.BANNED) {
                        return;
                    }
                    // Flips the locally displayed value, falling back to the state captured at
                    // build time, and relabels the button at once. The server then applies the
                    // change, and the resulting revision bump triggers a rebuild that reads the
                    // real value.
                    final boolean next = !this.displayedStates.getOrDefault(permission, state);
                    this.displayedStates.put(permission, next);
                    b.setMessage(Component.translatable(key)
                            .withStyle(ChatFormatting.WHITE)
                            .append(Component.literal(next ? "   [ON]" : "   [OFF]")
                                    .withStyle(next ? ChatFormatting.GREEN : ChatFormatting.RED)));
                    this.click(ClaimStatueMenu.permissionButton(effectiveRole, permission));
                })
                .bounds(this.leftPos + x, this.topPos + y, 245, 20).build();
        // While BANNED is being edited on a grade page, every toggle is inactive.
        button.active = adminClaim || !this.page.usesGrades
                || this.editedRole != ClaimStatueBlockEntity.ClaimRole.BANNED;
        button.setTooltip(Tooltip.create(Component.translatable(
                "tooltip.evoclaim.permission." + permission.name().toLowerCase(Locale.ROOT))));
        this.addRenderableWidget(button);
    }

    /**
     * Access settings: a mode button, two entry-blocking toggles, close-for-duration buttons and a
     * reopen button, each sending its menu id. Each click also rebuilds immediately; a later
     * revision change rebuilds again with the server's values.
     */
    private void buildAccessPage() {
        final Component mode = Component.translatable("button.evoclaim.access_mode",
                this.statue.getAccessMode().displayName());
        final int center = this.imageWidth / 2;
        this.addRenderableWidget(Button.builder(mode, b -> {
            this.click(ClaimStatueMenu.BUTTON_ACCESS_MODE);
            this.rebuildButtons();
        }).bounds(this.leftPos + center - 150, this.topPos + 72, 300, 20).build());
        this.addToggleButton(center - 150, 102, "button.evoclaim.block_banned",
                this.statue.isBlockBannedEntry(), ClaimStatueMenu.BUTTON_BLOCK_BANNED);
        this.addToggleButton(center - 150, 130, "button.evoclaim.block_unauthorized",
                this.statue.isBlockUnauthorizedEntry(), ClaimStatueMenu.BUTTON_BLOCK_UNAUTHORIZED);
        // The first duration row spans center - 170 to center + 170 (three 75-wide buttons at 85
        // px steps, then an 85-wide one at +255). The second row spans center - 130 to center +
        // 130 (three 80-wide buttons at 90 px steps).
        final int row1 = center - 170;
        this.addRenderableWidget(Button.builder(Component.literal("30 s"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_30S); this.rebuildButtons(); })
                .bounds(this.leftPos + row1, this.topPos + 174, 75, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("1 min"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_60S); this.rebuildButtons(); })
                .bounds(this.leftPos + row1 + 85, this.topPos + 174, 75, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("5 min"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_5M); this.rebuildButtons(); })
                .bounds(this.leftPos + row1 + 170, this.topPos + 174, 75, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("10 min"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_10M); this.rebuildButtons(); })
                .bounds(this.leftPos + row1 + 255, this.topPos + 174, 85, 20).build());
        final int row2 = center - 130;
        this.addRenderableWidget(Button.builder(Component.literal("30 min"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_30M); this.rebuildButtons(); })
                .bounds(this.leftPos + row2, this.topPos + 204, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("1 h"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_1H); this.rebuildButtons(); })
                .bounds(this.leftPos + row2 + 90, this.topPos + 204, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.forever"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_CLOSE_FOREVER); this.rebuildButtons(); })
                .bounds(this.leftPos + row2 + 180, this.topPos + 204, 80, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.reopen"), b -> {
                    this.click(ClaimStatueMenu.BUTTON_REOPEN); this.rebuildButtons(); })
                .bounds(this.leftPos + center - 90, this.topPos + 238, 180, 20).build());
        this.addBackButton();
    }

    /**
     * Generic ON/OFF toggle: the label reflects the flag passed in at build time, and a click
     * sends the id and rebuilds.
     */
    private void addToggleButton(final int x, final int y, final String key, final boolean enabled, final int id) {
        final Component text = Component.translatable(key).append(Component.literal(
                enabled ? " : ON" : " : OFF").withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
        this.addRenderableWidget(Button.builder(text, b -> { this.click(id); this.rebuildButtons(); })
                .bounds(this.leftPos + x, this.topPos + y, 300, 20).build());
    }

    /**
     * Two rows of three 72-wide buttons with 12 px gaps, 240 px wide in all, starting at center -
     * 120 = 150. They sit at y 105 and 145 under the decrease/increase labels drawn at 94 and 134.
     * The buttons only send ids; the size text updates because renderLabels reads the statue each
     * frame.
     */
    private void buildAdminSizePage() {
        final int center = this.imageWidth / 2;
        final int smallWidth = 72;
        final int gap = 12;
        final int rowWidth = smallWidth * 3 + gap * 2;
        final int startX = center - rowWidth / 2;
        this.addRenderableWidget(Button.builder(Component.literal("-100"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_MINUS_100))
                .bounds(this.leftPos + startX, this.topPos + 105, smallWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("-10"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_MINUS_10))
                .bounds(this.leftPos + startX + smallWidth + gap, this.topPos + 105, smallWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("-1"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_MINUS_1))
                .bounds(this.leftPos + startX + (smallWidth + gap) * 2, this.topPos + 105, smallWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+1"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_PLUS_1))
                .bounds(this.leftPos + startX, this.topPos + 145, smallWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+10"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_PLUS_10))
                .bounds(this.leftPos + startX + smallWidth + gap, this.topPos + 145, smallWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.literal("+100"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_PLUS_100))
                .bounds(this.leftPos + startX + (smallWidth + gap) * 2, this.topPos + 145, smallWidth, 20).build());
        final int wideWidth = 160;
        final int wideGap = 14;
        // Two 160-wide buttons with a 14 px gap total 334 px, so they start at center - 167 = 103.
        final int wideStart = center - (wideWidth * 2 + wideGap) / 2;
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.admin_unlimited"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_UNLIMITED))
                .bounds(this.leftPos + wideStart, this.topPos + 195, wideWidth, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.admin_reset"), b -> this.click(ClaimStatueMenu.BUTTON_ADMIN_RESET))
                .bounds(this.leftPos + wideStart + wideWidth + wideGap, this.topPos + 195, wideWidth, 20).build());
        this.addBackButton();
    }

    /**
     * The category column steps 23 px from y 70 and the options column steps 28 px from y 76.
     * Options of the current category show their enabled state read from the statue.
     */
    private void buildMiniGamesPage() {
        final int categoryX = 12;
        int categoryY = 70;
        for (final MiniGameCategory category : MiniGameCategory.values()) {
            final Button button = Button.builder(Component.translatable(category.titleKey), b -> {
                        this.miniGameCategory = category;
                        this.selectedMiniGameOption = null;
                        this.rebuildButtons();
                    })
                    .bounds(this.leftPos + categoryX, this.topPos + categoryY, 145, 20).build();
            button.active = category != this.miniGameCategory;
            this.addRenderableWidget(button);
            categoryY += 23;
        }

        int optionY = 76;
        for (final MiniGameOption option : this.miniGameCategory.options) {
            final boolean enabled = option.enabled(this.statue);
            final Component text = Component.translatable(option.labelKey)
                    .append(Component.literal(enabled ? "   [ON]" : "   [OFF]")
                            .withStyle(enabled ? ChatFormatting.GREEN : ChatFormatting.RED));
            final Button button = Button.builder(text, b -> {
                        // A click selects the option for the description panel, sends its button
                        // id, and rebuilds so the ON/OFF labels are re-read.
                        this.selectedMiniGameOption = option;
                        this.click(option.buttonId);
                        this.rebuildButtons();
                    }).bounds(this.leftPos + 170, this.topPos + optionY, 235, 22).build();
            button.setTooltip(Tooltip.create(Component.translatable(option.tooltipKey)));
            this.addRenderableWidget(button);
            optionY += 28;
        }
        this.addBackButton();
    }

    private void buildRenamePage() {
        final int center = this.imageWidth / 2;
        // A rebuild while the page is open (a new data revision) keeps what is being typed.
        final EditBox typed = this.claimNameBox;
        this.claimNameBox = new EditBox(
                this.font, this.leftPos + center - 150, this.topPos + 112, 300, 22,
                Component.translatable("screen.evoclaim.rename_hint"));
        // Names longer than 32 characters cannot be typed into the box.
        this.claimNameBox.setMaxLength(32);
        // The statue's current name is used only when no earlier box exists, that is, on first
        // entry after the home button cleared it.
        this.claimNameBox.setValue(typed == null ? this.statue.getClaimName() : typed.getValue());
        this.claimNameBox.setHint(Component.translatable("screen.evoclaim.rename_hint")
                .withStyle(ChatFormatting.DARK_GRAY));
        this.addRenderableWidget(this.claimNameBox);
        this.setInitialFocus(this.claimNameBox);

        // Sends the typed text with the menu's statue position and returns home right away,
        // without waiting for the server to accept the name.
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.save_name"), b -> {
                    PacketDistributor.sendToServer(new RenameClaimPayload(
                            this.menu.getStatuePos(), this.claimNameBox.getValue()));
                    this.page = Page.HOME;
                    this.rebuildButtons();
                }).bounds(this.leftPos + center - 90, this.topPos + 150, 180, 22).build());
        this.addBackButton();
    }


    /**
     * Members other than the owner whose names contain the search text case-insensitively; an
     * empty search keeps everyone. Sorted by name ignoring case, then by UUID string, so equal
     * names keep a stable order between rebuilds.
     */
    private java.util.List<java.util.Map.Entry<java.util.UUID, ClaimStatueBlockEntity.MemberData>> filteredMembers() {
        return this.statue.getMembers().entrySet().stream()
                .filter(e -> !e.getKey().equals(this.statue.getOwnerUuid()))
                .filter(e -> e.getValue().name().toLowerCase(java.util.Locale.ROOT)
                        .contains(this.memberSearch.toLowerCase(java.util.Locale.ROOT)))
                .sorted(java.util.Comparator.<java.util.Map.Entry<java.util.UUID, ClaimStatueBlockEntity.MemberData>, String>comparing(e -> e.getValue().name(), String.CASE_INSENSITIVE_ORDER).thenComparing(e -> e.getKey().toString()))
                .toList();
    }

    /**
     * Member actions travel as a payload with this menu's container id; this screen uses code 0 on
     * the name button, 1 for remove and 2 for ban.
     */
    private void memberAction(final java.util.UUID target, final int action) {
        PacketDistributor.sendToServer(new MemberActionPayload(this.menu.containerId, target, action));
    }

    /**
     * The member list shows a search box, an optional transfer button, seven rows of member
     * buttons and up to four invite buttons for online players.
     */
    private void buildMembersPage() {
        this.memberSearchBox = new EditBox(this.font, this.leftPos + 18, this.topPos + 60, 300, 20, Component.translatable("screen.evoclaim.member_search"));
        this.memberSearchBox.setMaxLength(64);
        this.memberSearchBox.setHint(Component.translatable("screen.evoclaim.member_search"));
        this.memberSearchBox.setValue(this.memberSearch);
        this.addRenderableWidget(this.memberSearchBox);
        // Every keystroke stores the text, rewinds the list and rebuilds. Because the rebuild
        // replaces the box, focus is moved to the new box so typing continues.
        this.memberSearchBox.setResponder(value -> { this.memberSearch = value; this.memberScroll = 0; this.rebuildButtons(); this.setFocused(this.memberSearchBox); this.memberSearchBox.setFocused(true); });

        // Transfer is offered only to the actual owner of a normal claim, matching the check
        // buildTransferPage repeats.
        if (this.statue.isOwner(this.minecraft.player) && !this.statue.isAdminClaim()) {
            this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.transfer"), b -> { this.page = Page.TRANSFER; this.rebuildButtons(); })
                    .bounds(this.leftPos + 350, this.topPos + 60, 175, 20).build());
        }
        final var members = this.filteredMembers();
        this.memberCount = members.size();
        // Clamps scroll to the filtered count; with 10 matching members the largest offset is 3.
        this.memberScroll = Math.max(0, Math.min(this.memberScroll, Math.max(0, this.memberCount - MEMBER_ROWS)));
        // Rows are 23 px apart from y 87 and each holds a name-and-role button, a remove button
        // and a ban button targeting that member's UUID.
        for (int i = 0; i < MEMBER_ROWS && this.memberScroll + i < this.memberCount; i++) {
            final var entry = members.get(this.memberScroll + i);
            final var data = entry.getValue();
            final java.util.UUID target = entry.getKey();
            final int y = this.topPos + 87 + i * 23;
            this.addRenderableWidget(Button.builder(Component.literal(data.name() + " - ").append(data.role().displayName()), b -> this.memberAction(target, 0)).bounds(this.leftPos + 18, y, 200, 20).build());
            this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.remove"), b -> this.memberAction(target, 1)).bounds(this.leftPos + 224, y, 70, 20).build());
            this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.ban"), b -> this.memberAction(target, 2)).bounds(this.leftPos + 298, y, 65, 20).build());
        }

        // Online player names other than the local player, sorted ignoring case and capped at
        // four; the list is empty when there is no connection.
        final java.util.List<String> online = this.minecraft.getConnection() == null ? java.util.List.of()
                : this.minecraft.getConnection().getOnlinePlayers().stream()
                .map(info -> info.getProfile().getName())
                .filter(name -> !name.equalsIgnoreCase(this.minecraft.player.getGameProfile().getName()))
                .sorted(String.CASE_INSENSITIVE_ORDER)
                .limit(4)
                .toList();
        for (int i = 0; i < online.size(); i++) {
            final int idx = i;
            // The button id carries the player's index in the sorted online list.
            this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.invite_player", online.get(i)), b -> this.click(ClaimStatueMenu.INVITE_OFFSET + idx))
                    .bounds(this.leftPos + 390, this.topPos + 100 + i * 25, 135, 20).build());
        }
        this.addBackButton();
    }

    /**
     * Thumb height is proportional to the visible share of a 161 px track, with a 14 px minimum.
     * For 20 members it is 161 * 7 / 20 = 56; with seven or fewer it fills the track.
     */
    private int memberThumbHeight() {
        return Math.max(14, 161 * MEMBER_ROWS / Math.max(MEMBER_ROWS, this.memberCount));
    }

    /**
     * Hit box of the scrollbar track, 13 px wide and 161 px tall from y 87, the same rectangle
     * renderLabels fills.
     */
    private boolean memberTrack(final double x, final double y) {
        return x >= this.leftPos + 370 && x < this.leftPos + 383 && y >= this.topPos + 87 && y < this.topPos + 248;
    }

    /**
     * Maps the cursor to a scroll offset so the thumb's centre follows it. For 20 members, max is
     * 13, the thumb is 56 and the travel is 105. A cursor 80.5 px below the track top gives (80.5
     * - 28) * 13 / 105 = 6.5, which rounds to 7, then is clamped to 0 to 13.
     */
    private void moveMemberTrack(final double y) {
        final int max = Math.max(0, this.memberCount - MEMBER_ROWS);
        final int travel = 161 - this.memberThumbHeight();
        if (travel > 0) {
            this.memberScroll = Math.max(0, Math.min(max, (int) Math.round((y - this.topPos - 87.0 - this.memberThumbHeight() / 2.0) * max / travel)));
        }
        this.rebuildButtons();
    }

    @Override
    public boolean mouseClicked(final double x, final double y, final int button) {
        // A drag starts only on left click, on the members page, when the list overflows and the
        // click hits the track; the click also jumps the thumb to the cursor.
        if (this.page == Page.MEMBERS && button == 0 && this.memberCount > MEMBER_ROWS && this.memberTrack(x, y)) {
            this.draggingMembers = true;
            this.moveMemberTrack(y);
            return true;
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(final double x, final double y, final int button, final double dx, final double dy) {
        if (this.page == Page.MEMBERS && this.draggingMembers && button == 0) {
            this.moveMemberTrack(y);
            return true;
        }
        return super.mouseDragged(x, y, button, dx, dy);
    }

    @Override
    public boolean mouseReleased(final double x, final double y, final int button) {
        // Releasing the left button ends a drag on any page, so the flag cannot stay set after
        // leaving the members page.
        if (this.draggingMembers && button == 0) {
            this.draggingMembers = false;
            return true;
        }
        return super.mouseReleased(x, y, button);
    }

    /**
     * Returns to HOME when the player is not the owner or the claim is admin, which also covers a
     * rebuild after ownership changed. Otherwise it lists up to eight other online players 25 px
     * apart. A click sends TRANSFER_OFFSET plus that index and goes back to the members page.
     */
    private void buildTransferPage() {
        if (!this.statue.isOwner(this.minecraft.player) || this.statue.isAdminClaim()) {
            this.page = Page.HOME;
            this.rebuildButtons();
            return;
        }
        final java.util.List<String> online = this.minecraft.getConnection() == null ? java.util.List.of()
                : this.minecraft.getConnection().getOnlinePlayers().stream()
                .map(info -> info.getProfile().getName())
                .filter(name -> !name.equalsIgnoreCase(this.minecraft.player.getGameProfile().getName()))
                .sorted(String.CASE_INSENSITIVE_ORDER).toList();
        final int limit = Math.min(8, online.size());
        for (int i = 0; i < limit; i++) {
            final int idx = i;
            this.addRenderableWidget(Button.builder(Component.literal("Transférer à " + online.get(i)), b -> {
                        this.click(ClaimStatueMenu.TRANSFER_OFFSET + idx); this.page = Page.MEMBERS; this.rebuildButtons(); })
                    .bounds(this.leftPos + 110, this.topPos + 60 + i * 25, 320, 21).build());
        }
        this.addBackButton();
    }

    /**
     * Back always leads home and resets permission scroll; the edited role, member search and
     * mini-game category are kept.
     */
    private void addBackButton() {
        this.addRenderableWidget(Button.builder(Component.translatable("button.evoclaim.back"), b -> {
                    this.page = Page.HOME;
                    this.permissionScroll = 0;
                    this.rebuildButtons();
                })
                .bounds(this.leftPos + this.imageWidth - 87, this.topPos + this.imageHeight - 28, 75, 20).build());
    }

    private void addPageButton(final int x, final int y, final String key, final String tooltipKey, final Page target) {
        final Button button = Button.builder(Component.translatable(key), b -> {
                    this.page = target;
                    this.permissionScroll = 0;
                    this.rebuildButtons();
                })
                .bounds(this.leftPos + x, this.topPos + y, 140, 20).build();
        button.setTooltip(Tooltip.create(Component.translatable(tooltipKey)));
        this.addRenderableWidget(button);
    }

    /**
     * Sends a container button click with this menu's id through the client game mode; nothing is
     * sent when gameMode is null.
     */
    private void click(final int id) {
        if (this.minecraft.gameMode != null) {
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id);
        }
    }

    /**
     * Wheel over the member rows or scrollbar moves the list one row per notch. Otherwise, on a
     * permission page whose list overflows, it moves the permission window one row regardless of
     * cursor position.
     */
    @Override
    public boolean mouseScrolled(
            final double mouseX,
            final double mouseY,
            final double scrollX,
            final double scrollY
    ) {
        if (this.page == Page.MEMBERS && scrollY != 0 && mouseX >= this.leftPos + 18 && mouseX <= this.leftPos + 383 && mouseY >= this.topPos + 87 && mouseY <= this.topPos + 248) {
            this.memberScroll = Math.max(0, Math.min(Math.max(0, this.memberCount - MEMBER_ROWS), this.memberScroll + (scrollY > 0 ? -1 : 1)));
            this.rebuildButtons(); return true;
        }

        // Non-permission pages have empty lists and skip this block.
        if (this.page.permissions.size() > PERMISSION_ROWS) {
            final int maxScroll = this.page.permissions.size() - PERMISSION_ROWS;
            final int previous = this.permissionScroll;
            if (scrollY > 0.0) {
                this.permissionScroll = Math.max(0, this.permissionScroll - 1);
            } else if (scrollY < 0.0) {
                this.permissionScroll = Math.min(maxScroll, this.permissionScroll + 1);
            }
            // Reports the event as handled only if the scroll actually moved; at either end it
            // falls through to the default handling.
            if (previous != this.permissionScroll) {
                this.rebuildButtons();
                return true;
            }
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    protected void renderBg(final GuiGraphics graphics, final float partialTick, final int mouseX,
                            final int mouseY) {
        // An outer translucent near-black frame, with an opaque dark grey panel inset by 4 px on
        // every side.
        graphics.fill(this.leftPos, this.topPos, this.leftPos + this.imageWidth,
                this.topPos + this.imageHeight, 0xE0151515);
        graphics.fill(this.leftPos + 4, this.topPos + 4, this.leftPos + this.imageWidth - 4,
                this.topPos + this.imageHeight - 4, 0xFF292929);
    }

    @Override
    protected void renderLabels(final GuiGraphics graphics, final int mouseX, final int mouseY) {
        // Coordinates here are relative to the panel origin; the home page shows the screen title
        // and other pages show their own title key.
        final Component heading = this.page == Page.HOME ? this.title
                : Component.translatable(this.page.titleKey);
        graphics.drawCenteredString(this.font, heading, this.imageWidth / 2, 10, 0xFFDDAA00);
        if (this.statue != null) {
            graphics.drawString(this.font, Component.translatable("screen.evoclaim.owner",
                    this.statue.getOwnerName()), 18, 30, 0xFFFFFF, false);
            // Admin claims show a type label and either "unlimited" or the numeric size. The size
            // is right-aligned by subtracting its rendered width from imageWidth - 18.
            if (this.statue.isAdminClaim()) {
                graphics.drawString(this.font, Component.translatable("screen.evoclaim.admin_type"), 18, 45, 0xAA55FF, false);
                final var sizeText = this.statue.isAdminUnlimited()
                        ? Component.translatable("screen.evoclaim.size_unlimited")
                        : Component.translatable("screen.evoclaim.size",
                        this.statue.getDisplayedClaimSize(), this.statue.getDisplayedClaimSize());
                graphics.drawString(this.font, sizeText, this.imageWidth - 18
                        - this.font.width(sizeText), 45, 0xFFFFFF, false);
                // Labels for the size page, placed just above the decrease row at y 105 and the
                // increase row at y 145.
                if (this.page == Page.ADMIN_SIZE) {
                    graphics.drawCenteredString(this.font, Component.translatable("screen.evoclaim.admin_current_size"), this.imageWidth / 2, 66, 0xFFDDAA00);
                    graphics.drawCenteredString(this.font, sizeText, this.imageWidth / 2, 80, 0xFFFFFF);
                    graphics.drawCenteredString(this.font, Component.translatable("screen.evoclaim.admin_decrease"), this.imageWidth / 2, 94, 0xAAAAAA);
                    graphics.drawCenteredString(this.font, Component.translatable("screen.evoclaim.admin_increase"), this.imageWidth / 2, 134, 0xAAAAAA);
                }
            } else {
                graphics.drawString(this.font, Component.translatable("screen.evoclaim.tier",
                            this.statue.getTier().displayName()), 18, 45, 0xFFFFFF, false);
                final var sizeText = Component.translatable("screen.evoclaim.size",
                        this.statue.getClaimSize(), this.statue.getClaimSize());
                graphics.drawString(this.font, sizeText,
                        this.imageWidth - 18 - this.font.width(sizeText), 45, 0xFFFFFF, false);
            }
        }

        // Draws the scrollbar and count line. The offset is (161 - thumb) * scroll / (count - 7);
        // for 20 members at scroll 13 it is 105, so the 56 px thumb ends exactly at y 248. The
        // count line shows the filtered count against all non-owner members.
        if (this.page == Page.MEMBERS && this.statue != null) { graphics.fill(370,87,383,248,0xFF151515);
            final int thumb = this.memberThumbHeight(); final int offset = this.memberCount <= MEMBER_ROWS ? 0 : (161 - thumb) * this.memberScroll / (this.memberCount - MEMBER_ROWS); graphics.fill(372,87+offset,381,87+offset+thumb,0xFFAAAAAA); long total = this.statue.getMembers().keySet().stream().filter(id->!id.equals(this.statue.getOwnerUuid())).count(); graphics.drawString(this.font, Component.translatable("screen.evoclaim.member_count", this.memberCount, total), 18, 253, 0xFFFFFF,false); }
        if (this.page == Page.MINIGAMES) {
            // Description panel to the right of the options; word-wrapped at 98 px so text stays
            // inside the 116 px wide box.
            graphics.fill(414, 70, 530, 253, 0xCC1E1E1E);
            graphics.drawCenteredString(this.font, Component.translatable("screen.evoclaim.description"), 472, 80, 0xFFDDAA00);
            final Component description = this.selectedMiniGameOption == null
                    ? Component.translatable("screen.evoclaim.minigames_select_option")
                    : Component.translatable(this.selectedMiniGameOption.tooltipKey);
            graphics.drawWordWrap(this.font, description, 423, 102, 98, 0xDDDDDD);
            graphics.drawCenteredString(this.font, Component.translatable(this.miniGameCategory.titleKey), 287, 57, 0xFFFFFF);
        }

        // Permission categories only: the line at y 56 names the edited role on grade pages, says
        // "global permissions" on other pages, and is omitted on admin claims.
        if (!this.page.permissions.isEmpty()) {
            if (!this.statue.isAdminClaim() && this.page.usesGrades) {
                graphics.drawCenteredString(this.font,
                        Component.translatable("button.evoclaim.edit_role",
                                this.editedRole.displayName()),
                        this.imageWidth / 2, 56, 0xFFFFFF);
            } else if (!this.statue.isAdminClaim()) {
                graphics.drawCenteredString(this.font,
                        Component.translatable("screen.evoclaim.global_permissions"),
                        this.imageWidth / 2, 56, 0xFFFFFF);
            }
            graphics.fill(422, 103, 530, 264, 0xCC1E1E1E);
            graphics.drawCenteredString(this.font,
                    Component.translatable("screen.evoclaim.description"),
                    476, 111, 0xFFDDAA00);
            final Component description = this.selectedPermission == null
                    ? Component.translatable("screen.evoclaim.select_permission")
                    : Component.translatable("tooltip.evoclaim.permission."
                    + this.selectedPermission.name().toLowerCase(Locale.ROOT));
            graphics.drawWordWrap(this.font, description, 430, 132, 92, 0xDDDDDD);
            // Range label for long lists; scroll 6 on a 14-entry list reads "7-14 / 14".
            if (this.page.permissions.size() > PERMISSION_ROWS) {
                graphics.drawString(this.font,
                        Component.literal((this.permissionScroll + 1) + "-"
                                + Math.min(this.permissionScroll + PERMISSION_ROWS,
                                this.page.permissions.size()) + " / "
                                + this.page.permissions.size()),
                        330, 271, 0xAAAAAA, false);
            }
        }
    }

    @Override
    public void render(final GuiGraphics graphics, final int mouseX, final int mouseY,
                       final float partialTick) {
        // Dims the world first, then draws panel, widgets and labels, then the hovered tooltip on
        // top.
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        super.render(graphics, mouseX, mouseY, partialTick);
        this.renderTooltip(graphics, mouseX, mouseY);
    }

    /**
     * Each page has a title key, whether toggles are edited per role, and its permission list. An
     * empty list marks a non-permission page for mouseScrolled and renderLabels.
     */
    private enum Page {
        HOME("screen.evoclaim.claim_statue", false, List.of()),
        RENAME("screen.evoclaim.rename", false, List.of()),
        ACCESS("screen.evoclaim.access", false, List.of()),
        MEMBERS("screen.evoclaim.members", false, List.of()),
        TRANSFER("screen.evoclaim.transfer", false, List.of()),
        ADMIN_SIZE("screen.evoclaim.admin_size", false, List.of()),
        MINIGAMES("screen.evoclaim.minigames", false, List.of()),
        CONSTRUCTION("screen.evoclaim.construction", true, List.of(
                ClaimStatueBlockEntity.Permission.PLACE_BLOCKS,
                ClaimStatueBlockEntity.Permission.BREAK_BLOCKS,
                ClaimStatueBlockEntity.Permission.BUCKETS,
                ClaimStatueBlockEntity.Permission.BONE_MEAL,
                ClaimStatueBlockEntity.Permission.LIGHT_FIRE,
                ClaimStatueBlockEntity.Permission.EXTINGUISH_FIRE,
                ClaimStatueBlockEntity.Permission.PISTONS,
                ClaimStatueBlockEntity.Permission.CROPS
        )),
        CONTAINERS("screen.evoclaim.containers", true, List.of(
                ClaimStatueBlockEntity.Permission.CHESTS,
                ClaimStatueBlockEntity.Permission.BARRELS,
                ClaimStatueBlockEntity.Permission.SHULKERS,
                ClaimStatueBlockEntity.Permission.ENDER_CHESTS,
                ClaimStatueBlockEntity.Permission.FURNACES,
                ClaimStatueBlockEntity.Permission.HOPPERS,
                ClaimStatueBlockEntity.Permission.TOMS_STORAGE
        )),
        INTERACTIONS("screen.evoclaim.interactions", true, List.of(
                ClaimStatueBlockEntity.Permission.DOORS,
                ClaimStatueBlockEntity.Permission.TRAPDOORS,
                ClaimStatueBlockEntity.Permission.BUTTONS,
                ClaimStatueBlockEntity.Permission.LEVERS,
                ClaimStatueBlockEntity.Permission.PRESSURE_PLATES,
                ClaimStatueBlockEntity.Permission.ITEM_FRAMES,
                ClaimStatueBlockEntity.Permission.ARMOR_STANDS,
                ClaimStatueBlockEntity.Permission.BEDS,
                ClaimStatueBlockEntity.Permission.CRAFTING_TABLES,
                ClaimStatueBlockEntity.Permission.ANVILS,
                ClaimStatueBlockEntity.Permission.STONECUTTERS,
                ClaimStatueBlockEntity.Permission.GRINDSTONES,
                ClaimStatueBlockEntity.Permission.WAYSTONES,
                ClaimStatueBlockEntity.Permission.VILLAGER_TRADING
        )),
        EXPLOSIONS("screen.evoclaim.explosions", false, List.of(
                ClaimStatueBlockEntity.Permission.EXPLOSION_TNT,
                ClaimStatueBlockEntity.Permission.EXPLOSION_CREEPERS,
                ClaimStatueBlockEntity.Permission.EXPLOSION_GHASTS,
                ClaimStatueBlockEntity.Permission.EXPLOSION_BEDS,
                ClaimStatueBlockEntity.Permission.EXPLOSION_END_CRYSTALS,
                ClaimStatueBlockEntity.Permission.EXPLOSION_OTHER
        )),
        COMBAT("screen.evoclaim.combat", false, List.of(
                ClaimStatueBlockEntity.Permission.PVP,
                ClaimStatueBlockEntity.Permission.BOWS,
                ClaimStatueBlockEntity.Permission.CROSSBOWS,
                ClaimStatueBlockEntity.Permission.TRIDENTS,
                ClaimStatueBlockEntity.Permission.POTIONS
        )),
        ENVIRONMENT("screen.evoclaim.environment", false, List.of(
                ClaimStatueBlockEntity.Permission.WATER,
                ClaimStatueBlockEntity.Permission.LAVA,
                ClaimStatueBlockEntity.Permission.FIRE_SPREAD,
                ClaimStatueBlockEntity.Permission.LIGHTNING,
                ClaimStatueBlockEntity.Permission.MONSTER_SPAWNS,
                ClaimStatueBlockEntity.Permission.ANIMAL_SPAWNS,
                ClaimStatueBlockEntity.Permission.NEUTRAL_SPAWNS,
                ClaimStatueBlockEntity.Permission.BOSS_SPAWNS,
                ClaimStatueBlockEntity.Permission.SPAWNER_SPAWNS,
                ClaimStatueBlockEntity.Permission.SPAWN_EGGS,
                ClaimStatueBlockEntity.Permission.ENDERMAN_GRIEFING
        )),
        CLOVER("screen.evoclaim.clover", true, List.of(
                ClaimStatueBlockEntity.Permission.CLOVER_MAGIC,
                ClaimStatueBlockEntity.Permission.CLOVER_SPAWNS
        )),
        SURVIVAL("screen.evoclaim.survival", true, List.of(
                ClaimStatueBlockEntity.Permission.FALL_DAMAGE,
                ClaimStatueBlockEntity.Permission.HUNGER,
                ClaimStatueBlockEntity.Permission.NATURAL_REGENERATION,
                ClaimStatueBlockEntity.Permission.DROWNING,
                ClaimStatueBlockEntity.Permission.SUFFOCATION,
                ClaimStatueBlockEntity.Permission.FIRE_DAMAGE,
                ClaimStatueBlockEntity.Permission.LAVA_DAMAGE,
                ClaimStatueBlockEntity.Permission.CACTUS_DAMAGE,
                ClaimStatueBlockEntity.Permission.MAGMA_DAMAGE,
                ClaimStatueBlockEntity.Permission.FREEZING_DAMAGE,
                ClaimStatueBlockEntity.Permission.LIGHTNING_DAMAGE,
                ClaimStatueBlockEntity.Permission.POISON_DAMAGE,
                ClaimStatueBlockEntity.Permission.WITHER_DAMAGE,
                ClaimStatueBlockEntity.Permission.VOID_DAMAGE
        )),
        CREATURES("screen.evoclaim.creatures", false, List.of(
                ClaimStatueBlockEntity.Permission.ZOMBIE_DAMAGE,
                ClaimStatueBlockEntity.Permission.SKELETON_DAMAGE,
                ClaimStatueBlockEntity.Permission.SPIDER_DAMAGE,
                ClaimStatueBlockEntity.Permission.WITCH_DAMAGE,
                ClaimStatueBlockEntity.Permission.SLIME_DAMAGE,
                ClaimStatueBlockEntity.Permission.ENDERMAN_DAMAGE,
                ClaimStatueBlockEntity.Permission.ILLAGER_DAMAGE,
                ClaimStatueBlockEntity.Permission.AQUATIC_HOSTILE_DAMAGE,
                ClaimStatueBlockEntity.Permission.NETHER_HOSTILE_DAMAGE,
                ClaimStatueBlockEntity.Permission.BOSS_DAMAGE,
                ClaimStatueBlockEntity.Permission.OTHER_VANILLA_HOSTILE_DAMAGE,
                ClaimStatueBlockEntity.Permission.MODDED_HOSTILE_DAMAGE
        ));
        /**
         * True makes the page show role tabs and edit editedRole on normal claims; false pages
         * always edit the VISITOR value.
         */
        private final boolean usesGrades;

        /**
         * List order is the on-screen order and the order the scroll window walks.
         */
        private final List<ClaimStatueBlockEntity.Permission> permissions;

        Page(String titleKey, boolean usesGrades, List<ClaimStatueBlockEntity.Permission> permissions) {
            this.titleKey = titleKey;
            this.usesGrades = usesGrades;
            this.permissions = permissions;
        }
        private final String titleKey;
    }

    /**
     * Categories group options by game. Several options appear in more than one category but share
     * one button id and one stored state, so toggling one in any category shows in all of them.
     */
    private enum MiniGameCategory {
        GENERAL("screen.evoclaim.minigames.general", List.of(
                MiniGameOption.MASTER
        )),
        BUILD_BATTLE("screen.evoclaim.minigames.build_battle", List.of(
                MiniGameOption.PLACE,
                MiniGameOption.BREAK,
                MiniGameOption.CONTAINERS
        )),
        SKYWARS("screen.evoclaim.minigames.skywars", List.of(
                MiniGameOption.PVP,
                MiniGameOption.PROJECTILES,
                MiniGameOption.SKYWARS_FALL_DAMAGE,
                MiniGameOption.EXPLOSIONS
        )),
        ARCHERY("screen.evoclaim.minigames.archery", List.of(
                MiniGameOption.PROJECTILES,
                MiniGameOption.DAMAGE
        )),
        BLACK_HOLE("screen.evoclaim.minigames.black_hole", List.of(
                MiniGameOption.DAMAGE,
                MiniGameOption.INTERACTIONS
        )),
        DIVE_WOOL("screen.evoclaim.minigames.dive_wool", List.of(
                MiniGameOption.PLACE,
                MiniGameOption.INTERACTIONS,
                MiniGameOption.THIMBLE_FALL_DAMAGE
        )),
        WALL_TRIALS("screen.evoclaim.minigames.wall_trials", List.of(
                MiniGameOption.DAMAGE
        )),
        EXTREME_JUMP("screen.evoclaim.minigames.extreme_jump", List.of(
                MiniGameOption.DAMAGE
        )),
        CONNECT_FOUR("screen.evoclaim.minigames.connect_four", List.of(
                MiniGameOption.INTERACTIONS
        ));

        private final String titleKey;
        private final List<MiniGameOption> options;

        MiniGameCategory(String titleKey, List<MiniGameOption> options) {
            this.titleKey = titleKey;
            this.options = options;
        }
    }

    /**
     * Each option has a label key, a tooltip key used for both the hover text and the description
     * panel, the menu button id it sends, and the API permission whose state it displays.
     */
    private enum MiniGameOption {
        MASTER("button.evoclaim.minigames_master", "tooltip.evoclaim.minigames_master",
                ClaimStatueMenu.BUTTON_MINIGAMES_MASTER, null),
        PLACE("button.evoclaim.minigames_place", "tooltip.evoclaim.minigames_place",
                ClaimStatueMenu.BUTTON_MINIGAMES_PLACE,
                EvoClaimApi.MiniGamePermission.PLACE_BLOCKS),
        BREAK("button.evoclaim.minigames_break", "tooltip.evoclaim.minigames_break",
                ClaimStatueMenu.BUTTON_MINIGAMES_BREAK,
                EvoClaimApi.MiniGamePermission.BREAK_BLOCKS),
        PVP("button.evoclaim.minigames_pvp", "tooltip.evoclaim.minigames_pvp",
                ClaimStatueMenu.BUTTON_MINIGAMES_PVP,
                EvoClaimApi.MiniGamePermission.PVP),
        PROJECTILES("button.evoclaim.minigames_projectiles", "tooltip.evoclaim.minigames_projectiles",
                ClaimStatueMenu.BUTTON_MINIGAMES_PROJECTILES,
                EvoClaimApi.MiniGamePermission.PROJECTILES),
        INTERACTIONS("button.evoclaim.minigames_interactions", "tooltip.evoclaim.minigames_interactions",
                ClaimStatueMenu.BUTTON_MINIGAMES_INTERACTIONS,
                EvoClaimApi.MiniGamePermission.INTERACTIONS),
        CONTAINERS("button.evoclaim.minigames_containers", "tooltip.evoclaim.minigames_containers",
                ClaimStatueMenu.BUTTON_MINIGAMES_CONTAINERS,
                EvoClaimApi.MiniGamePermission.CONTAINERS),
        DAMAGE("button.evoclaim.minigames_damage", "tooltip.evoclaim.minigames_damage",
                ClaimStatueMenu.BUTTON_MINIGAMES_DAMAGE,
                EvoClaimApi.MiniGamePermission.DAMAGE),
        SKYWARS_FALL_DAMAGE("button.evoclaim.minigames_skywars_fall_damage", "tooltip.evoclaim.minigames_skywars_fall_damage",
                ClaimStatueMenu.BUTTON_MINIGAMES_SKYWARS_FALL_DAMAGE,
                EvoClaimApi.MiniGamePermission.SKYWARS_FALL_DAMAGE),
        THIMBLE_FALL_DAMAGE("button.evoclaim.minigames_thimble_fall_damage", "tooltip.evoclaim.minigames_thimble_fall_damage",
                ClaimStatueMenu.BUTTON_MINIGAMES_THIMBLE_FALL_DAMAGE,
                EvoClaimApi.MiniGamePermission.THIMBLE_FALL_DAMAGE),
        EXPLOSIONS("button.evoclaim.minigames_explosions", "tooltip.evoclaim.minigames_explosions",
                ClaimStatueMenu.BUTTON_MINIGAMES_EXPLOSIONS,
                EvoClaimApi.MiniGamePermission.EXPLOSIONS);

        private final EvoClaimApi.MiniGamePermission permission;
        private final String labelKey;
        private final String tooltipKey;
        private final int buttonId;

        MiniGameOption(String labelKey, String tooltipKey, int buttonId,
                       EvoClaimApi.MiniGamePermission permission) {
            this.labelKey = labelKey;
            this.tooltipKey = tooltipKey;
            this.buttonId = buttonId;
            this.permission = permission;
        }

        // A null permission stands for the master integration switch.
        private boolean enabled(ClaimStatueBlockEntity statue) {
            // The state is read from the statue at build time, so it is refreshed only when the
            // page is rebuilt.
            return this.permission == null ? statue.isMiniGamesIntegrationEnabled()
                    : statue.isMiniGamePermissionEnabled(this.permission);
        }
    }

}
