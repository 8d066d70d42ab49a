/*
 * Drives a development-only JEI scenario for one shop location from end to end. A server step
 * writes a shop fixture file, and opening JEI then pulls its trades into the client recipe index.
 * Later steps change stage flags, the locked-merchant policy, the shop file and editor uploads on
 * the server, and check that the client catalog updates only when JEI is opened, reloaded, cleared
 * or rejoined. All client reads go through entries(), which filters JEI's shop lookup to LOCATION,
 * and the fixture helpers build every merchant from the same template. The steps run in chain
 * order and each depends on the state the earlier ones left.
 */
package com.solnodor.uitest;

import com.lowdragmc.lowdraglib2.LDLib2;
import com.lowdragmc.lowdraglib2.registry.RegistrationEnvironment;
import com.lowdragmc.lowdraglib2.registry.annotation.LDLRegisterClient;
import com.lowdragmc.lowdraglib2.uitest.ScenarioBuilder;
import com.lowdragmc.lowdraglib2.uitest.ScenarioOptions;
import com.lowdragmc.lowdraglib2.uitest.ServerContext;
import com.lowdragmc.lowdraglib2.uitest.UIScenario;
import com.viscript_lib.util.item.ViScriptItemStack;
import com.solnodor.compat.JeiHelper;
import com.solnodor.compat.jei.ShopJeiClient;
import com.solnodor.compat.jei.ShopRecipeCategory;
import com.solnodor.gui.ShopUI;
import com.solnodor.gui.data.CategoryInfo;
import com.solnodor.gui.data.MerchantFlagGroup;
import com.solnodor.gui.data.MerchantInfo;
import com.solnodor.gui.data.MerchantItemDisplay;
import com.solnodor.gui.data.Shop;
import com.solnodor.gui.data.ShopDisplayEntry;
import com.solnodor.gui.data.ShopInfo;
import com.solnodor.gui.data.StageRestricted;
import com.solnodor.gui.util.ShopEditorUploads;
import com.solnodor.promotion.PromotionRule;
import com.solnodor.promotion.condition.PromotionConditionEntry;
import com.solnodor.promotion.condition.StageFlagCondition;
import com.solnodor.util.SolnoDorServerUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.gui.recipes.RecipesGui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Registered as an ldlib2 UI scenario under the viscript_shop group, for the jei mod ID and the
 * development environment only.
 */
@LDLRegisterClient(name = "shop_jei", group = "viscript_shop",
        registry = "ldlib2:ui_scenario", modID = "jei",
        environment = RegistrationEnvironment.DEV_ONLY)
public final class ShopJeiScenario implements UIScenario {
    /**
     * Used as the shop file name, as the key for server shop lookups and reloads, and as the
     * filter that keeps other shops' offers out of entries().
     */
    private static final String LOCATION = "ldtest_jei_catalog";
    /**
     * Stage flag checked by every lock() group, so holding it unlocks both the "locked" merchant
     * and the whole "staged" category.
     */
    private static final String FLAG = "ldtest_jei_unlocked";
    /**
     * Stage flag that vip() puts on every discount and on the gift rule, so removing it resets
     * prices to base and unmeets the gift condition.
     */
    private static final String VIP = "ldtest_jei_discount";
    /**
     * Screen coordinates of the JEI side button, computed in one step and read by the later press
     * and release steps.
     */
    private int buttonX;
    private int buttonY;
    // True once this run may write the shop file, so teardown never removes one it did not write.
    private boolean ownsFile;

    /**
     * The hover offsets used later are measured at GUI scale 2, so changing the scale here moves
     * them off their targets.
     */
    @Override
    public void configure(ScenarioOptions options) {
        // 20 s per wait, 180 s for the whole scenario.
        options.guiScale(2).defaultTimeoutMs(20_000).scenarioTimeoutMs(180_000)
                .tags("jei", "shop");
    }

    /**
     * Every lambda runs later and in chain order, so values that must cross steps are kept in
     * fields or in the context map.
     */
    @Override
    public void define(ScenarioBuilder s) {
        // runtime() throws while JEI is absent, so nothing that reads the recipe manager may run
        // before this wait succeeds.
        s.waitUntil("JEI runtime available", c -> JeiHelper.getJeiRuntime().isPresent())
                .server("write server-only shop fixture", sc -> {
                    // Teardown deletes this file, so the scenario refuses to start if a shop
                    // already lives at this location.
                    ownsFile = !Files.exists(file());
                    // ownsFile is computed before any write, so an existing shop file is never
                    // overwritten and never deleted by teardown.
                    sc.check("fixture does not overwrite a shop", ownsFile);
                    // The VIP flag must be set before the first catalog request because every
                    // discount and the gift rule are conditioned on it.
                    SolnoDorServerUtil.addStageFlag(sc.player(), VIP);
                    // The full fixture has 3 barter, 2 currency and 33 staged merchants, which
                    // gives the 38 entries awaited below.
                    write(sc, fixture(Integer.MAX_VALUE, false));
                    // Passes only when the viscript_shop command node has no jei child, so the
                    // client catalog can change only through openings and shop reloads.
                    sc.check("dedicated JEI reload command removed",
                            sc.server().getCommands().getDispatcher().getRoot()
                                    .getChild("viscript_shop").getChild("jei") == null);
                })
                .step("open JEI to request server catalog",
                        c -> runtime().getRecipesGui().showTypes(List.of(RecipeTypes.CRAFTING)))
                .waitUntil("all server trades arrive in batches", c -> entries().size() == 38)
                .step("player prices, stages, gifts and safe index", c -> {
                    // Snapshot of the crafting recipes, compared after the repeated openings to
                    // prove shop data never mixes into them.
                    c.put("crafting", runtime().getRecipeManager()
                            .createRecipeLookup(RecipeTypes.CRAFTING).get().toList());
                    // The fixture gave this merchant Integer.MAX_VALUE diamonds and
                    // Integer.MAX_VALUE emeralds as ITEM_A.
                    var entry = target();
                    c.check("int maximum preserved over network",
                            entry.getResultCount() == Integer.MAX_VALUE);
                    // The raw ITEM_A stack keeps its full count, while getItemACount below reports
                    // the discounted cost.
                    c.check("original int maximum input preserved",
                            entry.getItemA().getItem().getCount() == Integer.MAX_VALUE);
                    // Half of the Integer.MAX_VALUE emerald cost under the 50% VIP discount:
                    // 2147483647 / 2 rounds down to 1_073_741_823.
                    c.check("player item discount", entry.getItemACount() == 1_073_741_823);
                    // The base cost of 100.0 with the 25% MONEY_COST discount gives 100 × 0.75 =
                    // 75.0, and the base price is still reported separately.
                    c.check("player currency discount",
                            offer("buy").getMoney() == 75.0D && offer("buy").getBaseMoney() == 100.0D);
                    // The reward of 12.5 raised by the 25% MONEY_REWARD rule gives 12.5 × 1.25 =
                    // 15.625, and the 1_000_000 item cost halved by SELL_ITEM_COST gives 500_000.
                    c.check("selling price and cost",
                            offer("sell").getMoney() == 15.625D
                                    && offer("sell").getResultCount() == 500_000);
                    // The player does not hold FLAG yet, so the merchant-level lock on "locked"
                    // and the category lock on "staged" both apply.
                    c.check("locked merchant and category",
                            offer("locked").isLocked() && offer("staged_0").isLocked());
                    c.check("stage conditions reach client",
                            offer("locked").getStageTooltips().stream()
                                    .anyMatch(line -> line.getString().contains(FLAG)));
                    // The threshold of 3 and the gift count come straight from the BUY_GET rule in
                    // fixture(), and the gift condition holds because VIP was set earlier.
                    c.check("gift and threshold",
                            offer("buy").getGiftThreshold() == 3
                                    && offer("buy").getGift().getItem().getCount() == Integer.MAX_VALUE
                                    && offer("buy").isGiftConditionsMet());
                    // A drawable is built directly from the recipe with an empty focus group, so
                    // its slots can be inspected without opening any screen.
                    var manager = runtime().getRecipeManager();
                    var category = manager.getRecipeCategory(ShopRecipeCategory.TYPE);
                    var layout = manager.createRecipeLayoutDrawableOrShowError(category,
                            entry, runtime().getJeiHelpers().getFocusFactory().getEmptyFocusGroup());
                    // merchant() gives every entry exactly two cost items, the emeralds and the
                    // gold ingots, and each must become its own input slot.
                    c.check("two indexed inputs", layout.getRecipeSlotsView().getSlotViews()
                            .stream().filter(slot -> slot.getRole() == RecipeIngredientRole.INPUT)
                            .count() == 2);
                    // Costs and results go up to Integer.MAX_VALUE, yet every indexed ingredient
                    // must be a count of 1.
                    c.check("JEI index uses safe unit stacks", layout.getRecipeSlotsView()
                            .getSlotViews().stream().flatMap(slot ->
                                    slot.getIngredients(VanillaTypes.ITEM_STACK))
                            .allMatch(stack -> stack.getCount() == 1));
                    // "buy" is the only merchant with a BUY_GET rule, which is why its layout is
                    // the one checked for the gift slot.
                    var giftLayout = manager.createRecipeLayoutDrawableOrShowError(category,
                            offer("buy"), runtime().getJeiHelpers().getFocusFactory()
                                    .getEmptyFocusGroup());
                    // The gift must appear as exactly one RENDER_ONLY slot, never as an output
                    // slot.
                    c.check("gift is conditional display, not guaranteed output",
                            giftLayout.getRecipeSlotsView().getSlotViews().stream()
                                    .filter(slot -> slot.getRole() == RecipeIngredientRole.RENDER_ONLY)
                                    .count() == 1);
                    // Only these four entries are shown so the hover steps can find them on one
                    // page.
                    runtime().getRecipesGui().showRecipes(category,
                            List.of(target(), offer("buy"), offer("sell"), offer("locked")),
                            List.of());
                })
                .waitUntil("native JEI screen", c -> c.screen() instanceof RecipesGui)
                .screenshot("shop_trades")
                .step("hover stage lock", c -> {
                    // The cast relies on the preceding wait for a RecipesGui, and visible() throws
                    // if "locked" is not on the page being shown.
                    var rect = visible((RecipesGui) c.screen(), "locked").getRect();
                    // Offsets are relative to the layout's top-left corner at GUI scale 2, so they
                    // move if the category layout changes.
                    c.input().moveTo(rect.getX() + 198, rect.getY() + 32);
                })
                .screenshot("stage_lock")
                .step("hover gift", c -> {
                    // The offset is measured at GUI scale 2 like the stage-lock hover, and here it
                    // targets the gift slot of the "buy" layout.
                    var rect = visible((RecipesGui) c.screen(), "buy").getRect();
                    c.input().moveTo(rect.getX() + 168, rect.getY() + 30);
                })
                .screenshot("gift_tooltip")
                .step("open exact trade in JEI", c -> runtime().getRecipesGui().showRecipes(
                        runtime().getRecipeManager().getRecipeCategory(ShopRecipeCategory.TYPE),
                        List.of(target()), List.of()))
                .step("locate native plus button", c -> {
                    // Only target() was shown in the previous step, so its layout is the single
                    // shop layout on the page.
                    var layout = visible((RecipesGui) c.screen(), "target");
                    var rect = layout.getRect();
                    // The side button area is returned relative to the layout, which is why the
                    // layout's own position is added to it below.
                    var button = layout.getSideButtonArea(1);
                    // Centre of the side button in screen coordinates, saved in fields because the
                    // press and release happen in later steps.
                    buttonX = rect.getX() + button.getX() + button.getWidth() / 2;
                    buttonY = rect.getY() + button.getY() + button.getHeight() / 2;
                    // The pointer rests over the result slot so that the next screenshot captures
                    // the Integer.MAX_VALUE count tooltip.
                    c.input().moveTo(rect.getX() + 128, rect.getY() + 32);
                })
                .screenshot("int_max_tooltip")
                .step("press native plus", c -> c.input().mouseDown(buttonX, buttonY, 0))
                .step("release native plus", c -> c.input().mouseUp(buttonX, buttonY, 0))
                .waitUntil("server opened target shop", c -> c.ui() != null
                        && c.ui().ui.rootElement instanceof ShopUI)
                .step("category and search select exact duplicate item offer", c -> {
                    // The cast relies on the preceding wait, which confirmed the root element is a
                    // ShopUI.
                    var shop = (ShopUI) c.ui().ui.rootElement;
                    // fixture() puts "target" into the "barter" category, so the jump has to
                    // select that category.
                    c.check("correct category", shop.getSelectedCategory().getId().equals("barter"));
                    // At this point "duplicate" is still the first barter merchant, so "target" is
                    // merchant number 2 even though both share the same inputs.
                    c.check("exact merchant number", shop.getSearchId().equals("2")
                            && !shop.isSearchMode());
                    // The exact search must narrow the view to one merchant even though
                    // "duplicate" has the same inputs.
                    c.check("one displayed merchant", shop.merchantsView.viewContainer
                            .getChildren().size() == 1);
                })
                .screenshot("shop_jump")
                .closeScreen()
                .step("reopen JEI before changing player state", c -> openJei())
                .serverTicks(5)
                .server("unlock stages and remove personal discount", sc -> {
                    // Adding FLAG should unlock "locked" and the staged category, but only after
                    // JEI is opened again.
                    SolnoDorServerUtil.addStageFlag(sc.player(), FLAG);
                    // Removing VIP puts "buy" back at its base price of 100.0 and makes the gift
                    // condition false.
                    SolnoDorServerUtil.removeStageFlag(sc.player(), VIP);
                })
                .serverTicks(30)
                .check("no stage or discount polling while open",
                        c -> offer("locked").isLocked() && offer("buy").getMoney() == 75.0D)
                .step("reopen JEI after state changes", c -> openJei())
                .waitUntil("opening refreshes stages and personal prices", c ->
                        !offer("locked").isLocked()
                                && offer("buy").getMoney() == 100.0D
                                && !offer("buy").isGiftConditionsMet())
                .server("set hidden policy and relock", sc -> {
                    // Without FLAG the locked entries are locked again, and HIDDEN drops them: 38
                    // minus "locked" and the 33 staged merchants leaves 4 entries.
                    SolnoDorServerUtil.removeStageFlag(sc.player(), FLAG);
                    // The policy is changed on the shop object the server holds for LOCATION, not
                    // in the file, so only the next opening can show the effect.
                    SolnoDorServerUtil.getSavedShopInfo(LOCATION)
                            .setLockedMerchantVisibility(
                                    ShopInfo.LockedMerchantVisibility.HIDDEN);
                })
                .step("reopen JEI with hidden locked trades", c -> openJei())
                .waitUntil("hidden policy respected", c -> entries().size() == 4)
                .server("write updated file without replacing live shop", sc ->
                        write(sc, fixture(9, true)))
                .step("reopen JEI with unchanged live shop", c -> openJei())
                .serverTicks(10)
                .check("display matches active shop", c -> entries().size() == 4
                        && target().getResultCount() == Integer.MAX_VALUE)
                .server("activate changed shop file", sc ->
                        SolnoDorServerUtil.reloadOpenShop(LOCATION))
                .step("open JEI after normal shop reload", c -> openJei())
                .waitUntil("changed and deleted offers updated",
                        c -> entries().size() == 37 && target().getResultCount() == 9)
                .waitUntil("open page rebuilt with current entries", c ->
                        c.screen() instanceof RecipesGui screen
                                && visibleEntriesAreCurrent(screen))
                .step("repeat opening", c -> openJei())
                .serverTicks(10)
                .step("opening does not duplicate or touch crafting", c -> {
                    // 37 is the fixture without "duplicate". The reloaded file has no hidden
                    // policy, so the locked entries count again.
                    c.check("still 37 shop offers", entries().size() == 37);
                    // List.equals compares the snapshot element by element, so an added, removed
                    // or reordered crafting recipe fails the check.
                    c.check("crafting recipes untouched", c.get("crafting").equals(
                            runtime().getRecipeManager().createRecipeLookup(RecipeTypes.CRAFTING)
                                    .get().toList()));
                })
                .server("authorize editor upload in isolated save", sc ->
                        sc.server().getPlayerList().getOps().add(new ServerOpListEntry(
                                sc.player().getGameProfile(), 4, false)))
                .step("upload through real editor RPC", c ->
                        ShopEditorUploads.uploadShopToServer(LOCATION,
                                Shop.serializeRuntimeNBT(c.level().registryAccess(),
                                        fixture(77, true)), true))
                .serverTicks(30)
                .check("upload does not push JEI refresh", c -> target().getResultCount() == 9)
                .step("reopen JEI after upload", c -> openJei())
                .waitUntil("uploaded offers appear on opening", c ->
                        target().getResultCount() == 77)
                .step("clear client connection state", c -> ShopJeiClient.clear())
                .check("old offers removed", c -> entries().isEmpty())
                .step("open ordinary JEI screen to restore catalog", c ->
                        runtime().getRecipesGui().showTypes(List.of(RecipeTypes.CRAFTING)))
                .waitUntil("opening restores current data", c -> entries().size() == 37
                        && target().getResultCount() == 77)
                .server("remember isolated save for reconnect", sc ->
                        sc.put("save", sc.server().getWorldPath(LevelResource.ROOT)
                                .normalize().getFileName().toString()))
                .step("disconnect from world", c -> {
                    // The world is left in this order: the level connection first, then the client
                    // disconnect with a title screen, then an explicit title screen.
                    var minecraft = Minecraft.getInstance();
                    minecraft.level.disconnect();
                    minecraft.disconnect(new TitleScreen());
                    minecraft.setScreen(new TitleScreen());
                })
                .waitUntil("JEI runtime and connection released",
                        c -> c.level() == null && JeiHelper.getJeiRuntime().isEmpty())
                .step("rejoin same world", c -> Minecraft.getInstance().createWorldOpenFlows()
                        .openWorld((String) c.get("save"), () -> {
                            // Runs only if the save cannot be opened, turning that into a scenario
                            // failure.
                            throw new IllegalStateException("Cannot reopen test save");
                        }))
                .waitUntil("rejoin initializes searchable shop entries", c ->
                        c.level() != null && JeiHelper.getJeiRuntime().isPresent()
                                && entries().size() == 37
                                && target().getResultCount() == 77)
                .teardown("close test screen", c -> Minecraft.getInstance().setScreen(null))
                .teardownServer("remove isolated test shop", sc -> {
                    // Removing the file this run wrote and then reloading clears the test shop
                    // from the live server; both test flags are dropped afterwards. A run that
                    // found a shop there stopped before writing or flagging anything.
                    if (!ownsFile) return;
                    // This throws an unchecked exception because the teardown lambda cannot throw
                    // IOException.
                    try {
                        Files.deleteIfExists(file());
                    } catch (IOException exception) {
                        throw new IllegalStateException(exception);
                    }
                    // The reload happens after deletion so the live server lets go of the test
                    // shop once the file is gone.
                    SolnoDorServerUtil.reloadOpenShop(LOCATION);
                    // Both flags are removed whatever state the steps left them in, because a
                    // failed run can stop with either one still held.
                    SolnoDorServerUtil.removeStageFlag(sc.player(), FLAG);
                    SolnoDorServerUtil.removeStageFlag(sc.player(), VIP);
                });
    }

    private static void openJei() {
        // Closing the current screen first makes each call a fresh JEI opening, which is what
        // triggers a catalog request.
        Minecraft.getInstance().setScreen(null);
        // Only the shop category is requested, so each call asks the server for the catalog again.
        runtime().getRecipesGui().showTypes(List.of(ShopRecipeCategory.TYPE));
    }

    /**
     * Throws NoSuchElementException while JEI is not running, for example between disconnect and
     * rejoin.
     */
    private static IJeiRuntime runtime() {
        return JeiHelper.getJeiRuntime().orElseThrow();
    }

    /**
     * The list is rebuilt from JEI's lookup on each call, so every check sees the current index
     * rather than a cached one.
     */
    private static List<ShopDisplayEntry> entries() {
        // Only this test location is counted, so offers from other shops never change the expected
        // sizes.
        return runtime().getRecipeManager().createRecipeLookup(ShopRecipeCategory.TYPE)
                .get().filter(entry -> entry.getShopLocation().equals(LOCATION)).toList();
    }

    private static ShopDisplayEntry target() {
        return offer("target");
    }

    /**
     * Merchant IDs are unique within the fixture, so the first match is the only match.
     */
    private static ShopDisplayEntry offer(String id) {
        // Throws when the merchant is absent, e.g. while the catalog is still empty.
        return entries().stream().filter(entry -> entry.getMerchantId().equals(id))
                .findFirst().orElseThrow();
    }

    /**
     * Scans the screen on a 4-pixel grid for the layout of the given merchant; throws if it is not
     * on the current page.
     */
    private static IRecipeLayoutDrawable<?> visible(RecipesGui screen, String id) {
        // The grid is scanned row by row from the top-left, so the first point that hits the
        // merchant's layout decides the result.
        for (int y = 0; y < screen.height; y += 4) {
            for (int x = 0; x < screen.width; x += 4) {
                // Each grid point is probed as if the mouse were there, which finds layouts
                // without knowing JEI's page geometry.
                var layout = screen.getRecipeLayoutUnderMouse(x, y);
                if (layout.isPresent() && layout.get().getRecipeLayout().getRecipe()
                        instanceof ShopDisplayEntry entry
                        && entry.getMerchantId().equals(id)) {
                    return layout.get().getRecipeLayout();
                }
            }
        }
        // Reached when no grid point hits a shop layout with this ID, for example when the entry
        // is on another page or the screen is empty.
        throw new IllegalStateException("Target recipe not visible");
    }

    /**
     * False if nothing is visible, or if any visible shop entry is stale according to
     * ShopJeiClient.
     */
    private static boolean visibleEntriesAreCurrent(RecipesGui screen) {
        // found stays false on an empty page, so the wait keeps polling instead of passing on a
        // page with nothing shown.
        boolean found = false;
        for (int y = 0; y < screen.height; y += 8) {
            for (int x = 0; x < screen.width; x += 8) {
                var layout = screen.getRecipeLayoutUnderMouse(x, y);
                if (layout.isPresent() && layout.get().getRecipeLayout().getRecipe()
                        instanceof ShopDisplayEntry entry) {
                    // One stale entry is enough to fail, so the wait passes only after JEI has
                    // rebuilt the whole page.
                    if (!ShopJeiClient.isCurrent(entry)) return false;
                    found = true;
                }
            }
        }
        return found;
    }

    /**
     * Resolves to viscript_shop/shop/ldtest_jei_catalog.shop under the LDLib2 assets directory,
     * the same path for writes, checks and teardown.
     */
    private static Path file() {
        return LDLib2.getAssetsDir().toPath().resolve("viscript_shop/shop")
                .resolve(LOCATION + ".shop");
    }

    /**
     * Writes the runtime NBT form of the shop as a compressed file, replacing any file already at
     * that path.
     */
    private static void write(ServerContext sc, ShopInfo shop) {
        try {
            // The shop folder may not exist yet under the assets directory.
            Files.createDirectories(file().getParent());
            // The server's registry access is used for serialization, while the upload step uses
            // the client level's registry access.
            NbtIo.writeCompressed(Shop.serializeRuntimeNBT(sc.server().registryAccess(), shop),
                    file());
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * amount sets the target's result count; removeFirst leaves out "duplicate", making "target"
     * the first barter merchant and the total 37.
     */
    private static ShopInfo fixture(int amount, boolean removeFirst) {
        // Every merchant starts from the merchant() template, and only the counts, prices,
        // promotions and locks differ.
        var shop = new ShopInfo();
        shop.setName("JEI Test Shop");
        shop.setQuickOpening(false);

        // Barter order matters: "duplicate" comes first when present, which makes "target"
        // merchant number 2 in the shop jump check.
        var barter = category("barter", "Barter", CategoryInfo.ShopType.ITEM_FOR_ITEM);
        if (!removeFirst) barter.getMerchants().add(merchant("duplicate", 1));
        // Only this merchant's result count changes between fixtures (Integer.MAX_VALUE, then 9,
        // then 77), which lets each stage be told apart.
        var target = merchant("target", amount);
        // 50% off ITEM_A, only while the player has the VIP flag.
        discount(target, PromotionRule.Target.ITEM_A, 50.0D);
        barter.getMerchants().add(target);
        var locked = merchant("locked", 1);
        lock(locked);
        barter.getMerchants().add(locked);

        // The CURRENCY type is what makes the money values of "buy" and "sell" apply.
        var money = category("money", "Currency", CategoryInfo.ShopType.CURRENCY);
        var buy = merchant("buy", 64);
        buy.setMoney(100.0D);
        discount(buy, PromotionRule.Target.MONEY_COST, 25.0D);
        // The gift rule needs no setPromotionEnabled call, because discount() at the line above
        // already enabled promotions on "buy".
        var gift = new PromotionRule();
        gift.setType(PromotionRule.PromotionType.BUY_GET);
        gift.setBuyThreshold(3);
        // The gift count is Integer.MAX_VALUE to test that large values survive the network.
        gift.setGiftCount(Integer.MAX_VALUE);
        gift.setSerializedGiftItem(new ViScriptItemStack(new ItemStack(Items.GOLDEN_APPLE)));
        gift.getConditions().add(vip());
        buy.getPromotionRules().add(gift);
        // The resource icon only changes how the result is drawn; none of the checked counts or
        // prices depend on it.
        buy.getItemResultDisplay().setRenderMode(MerchantItemDisplay.RenderMode.RESOURCE);
        buy.getItemResultDisplay().setResourcePath("viscript_shop:textures/icons/coin.png");
        buy.getItemResultDisplay().setResourceName("Custom reward icon");
        money.getMerchants().add(buy);
        // The 1_000_000 diamonds are the cost of a sale here, which the SELL_ITEM_COST discount
        // halves.
        var sell = merchant("sell", 1_000_000);
        sell.setTradeType(MerchantInfo.TradeType.SELL);
        sell.setMoney(12.5D);
        discount(sell, PromotionRule.Target.MONEY_REWARD, 25.0D);
        // Two rules target different values of one merchant, so the money reward and the item cost
        // are discounted independently.
        discount(sell, PromotionRule.Target.SELL_ITEM_COST, 50.0D);
        sell.getItemResultDisplay().setRenderMode(MerchantItemDisplay.RenderMode.ITEM_RENDER);
        sell.getItemResultDisplay().setRenderItem(new ItemStack(Items.IRON_INGOT));
        money.getMerchants().add(sell);

        // The lock is set on the category, not on its merchants, so staged_0 shows that locks
        // reach entries through their category.
        var staged = category("staged", "Locked", CategoryInfo.ShopType.ITEM_FOR_ITEM);
        lock(staged);
        // 33 staged merchants, ids staged_0 to staged_32, with result counts 1 to 33; the category
        // lock makes every one of them locked.
        for (int i = 0; i < 33; i++) staged.getMerchants().add(merchant("staged_" + i, i + 1));
        // The categories go into a mutable ArrayList in the order barter, money, staged.
        shop.setCategoryInfos(new ArrayList<>(List.of(barter, money, staged)));
        return shop;
    }

    /**
     * Only ID, name and shop type are set; merchants are added later through getMerchants().
     */
    private static CategoryInfo category(String id, String name, CategoryInfo.ShopType type) {
        var category = new CategoryInfo();
        category.setId(id);
        category.setName(name);
        category.setShopType(type);
        return category;
    }

    /**
     * Every merchant costs Integer.MAX_VALUE emeralds plus 2 gold ingots and gives count diamonds.
     */
    private static MerchantInfo merchant(String id, int count) {
        // The emerald count is Integer.MAX_VALUE, so every merchant's ITEM_A cost tests the int
        // limit, not just "target".
        var merchant = new MerchantInfo();
        merchant.setId(id);
        merchant.setItemA(new ItemStack(Items.EMERALD, Integer.MAX_VALUE));
        merchant.setItemB(new ItemStack(Items.GOLD_INGOT, 2));
        merchant.setItemResult(new ItemStack(Items.DIAMOND, count));
        return merchant;
    }

    /**
     * Each discount rule turns promotions on for the merchant and applies only while VIP is held.
     */
    private static void discount(MerchantInfo merchant, PromotionRule.Target target, double percent) {
        // Promotions are switched on for the merchant each time a rule is added, so merchants
        // without discount() have promotions left off.
        merchant.setPromotionEnabled(true);
        var rule = new PromotionRule();
        rule.setTarget(target);
        rule.setPercentage(percent);
        // Each rule gets its own vip() entry rather than a shared one.
        rule.getConditions().add(vip());
        merchant.getPromotionRules().add(rule);
    }

    private static PromotionConditionEntry vip() {
        // The cast below assumes that this type ID creates a StageFlagCondition.
        var entry = new PromotionConditionEntry("viscript_shop:stage_flag");
        ((StageFlagCondition) entry.getCondition()).setFlag(VIP);
        return entry;
    }

    /**
     * A single AND group with only FLAG, so holding FLAG alone unlocks the entry.
     */
    private static void lock(StageRestricted restricted) {
        // Locking needs both the enabled switch and the flag groups, and the groups go into a
        // mutable list.
        restricted.setStageRestrictionEnabled(true);
        restricted.setFlagGroups(new ArrayList<>(List.of(new MerchantFlagGroup(
                MerchantFlagGroup.MatchMode.AND, List.of(FLAG)))));
    }
}
