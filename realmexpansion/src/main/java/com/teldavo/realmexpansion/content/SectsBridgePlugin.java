/*
 * Decides, while mixin configs load, which sects mixins are applied. onLoad looks for the sects
 * mod in Forge's loading mod list and checks the claim system property. When the mod is present
 * and nobody holds the claim, onLoad takes it and sets apply. shouldApplyMixin then asks Rules
 * about each mixin using those two flags, so onLoad has to run first.
 */
package com.teldavo.realmexpansion.content;

import java.util.List;
import java.util.Set;

import net.minecraftforge.fml.loading.FMLLoader;
import net.minecraftforge.fml.loading.LoadingModList;

import org.apache.logging.log4j.LogManager;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;

/**
 * Applies the sects mixins only when the sects mod is loaded.
 */
public final class SectsBridgePlugin implements IMixinConfigPlugin {

    static final String SELF = "teldavo_realm_expansion";

    /** The system property naming whoever answers for the bridge. */
    public static final String CLAIM = "teldavo.sects.bridge";

    /** The mixins that apply only when we answer for the bridge; the rest apply whenever the mod is present. */
    static final Set<String> ANSWERS = Set.of("SectsBeastStateMixin", "SectsAddonSectsMixin");

    private boolean present;
    private boolean apply;

    @Override
    public void onLoad(String mixinPackage) {
        // present starts out false, so any failure reading the loading list leaves the sects
        // mixins off.
        present = false;
        try {
            LoadingModList list = FMLLoader.getLoadingModList();
            // The sects mod counts as present when the loading list has a mod file with its id.
            present = list != null && list.getModFileById(SectsBridge.SECTS) != null;
        } catch (Throwable unreadable) {
            present = false;
        }
        // apply also needs present, so the claim is never taken without the sects mod.
        apply = SectsBridge.Rules.shouldBridge(present, System.getProperty(CLAIM));
        if (apply) {
            // Claim the bridge so that nobody else answers it as well.
            System.setProperty(CLAIM, SELF);
            LogManager.getLogger(SELF).info(
                    "[{}] Teldavo Sects & Beasts is installed: what it still asks of the cultivation mod's older line is answered here.",
                    SELF);
        }
    }

    @Override
    public List<String> getMixins() {
        // null: no mixins beyond those the config already lists.
        return null;
    }

    @Override
    public boolean shouldApplyMixin(String target, String mixin) {
        // Answers from the flags set in onLoad; before onLoad both are false and nothing applies.
        return SectsBridgePlugin.Rules.applies(present, apply, mixin);
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void preApply(String target, ClassNode klass, String mixin, IMixinInfo info) {
    }

    @Override
    public void postApply(String target, ClassNode klass, String mixin, IMixinInfo info) {
    }

    /**
     * The plugin's rules, kept free of Forge.
     */
    public static final class Rules {

        private Rules() {}

        /**
         * Whether a mixin applies: never without the sects mod, and the
         * answering ones only while we hold the bridge.
         */
        public static boolean applies(boolean present, boolean answering, String mixin) {
            if (!present || mixin == null) {
                return false;
            }
            // Only the simple class name is matched: a.b.SectsBeastStateMixin becomes
            // SectsBeastStateMixin. A name without a dot is used whole, because lastIndexOf
            // returns -1.
            String fine = mixin.substring(mixin.lastIndexOf('.') + 1);
            return !ANSWERS.contains(fine) || answering;
        }
    }
}
