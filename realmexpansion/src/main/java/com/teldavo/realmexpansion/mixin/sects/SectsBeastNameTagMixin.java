/*
 * Adds a layer step to the beast captions that the sect addon's TmBeastNameTags draws, by
 * redirecting one call in each of its two render handlers. Each redirect first makes the original
 * call. It then passes that result and the entity's m_19879_ value to BeastLayerTags.withLayer. On
 * a null event, a missing entity or any throwable it falls back to the original result.
 */
package com.teldavo.realmexpansion.mixin.sects;

import com.teldavo.cultivation.cultivation.PublicCultivationProfile;
import com.teldavo.cultivation.cultivation.beast.BeastProgressionRules;
import com.teldavo.cultivation.cultivation.realm.Realm;
import com.teldavo.realmexpansion.client.BeastLayerTags;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderNameTagEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Добавляет к подписи зверя в {@code TmBeastNameTags} ступень слоя через {@link BeastLayerTags#withLayer}.
 *
 * <p>Класс — {@code @Pseudo}, а инъекции с {@code require = 0}: без сект-аддона патч просто не
 * применяется. Любая ошибка внутри возвращает их исходные слова без изменений.</p>
 */
@Pseudo
@Mixin(targets = "com.teldavo.sectaddon.client.TmBeastNameTags", remap = false)
public abstract class SectsBeastNameTagMixin {

    /** Подменяет вызов {@code realmStage} в {@code onRender}: к их результату добавляется слой. */
    @Redirect(
            method = "onRender",
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/cultivation/PublicCultivationProfile;"
                            + "realmStage(Lnet/minecraft/network/chat/Component;Lnet/minecraft/network/chat/Component;)Lnet/minecraft/network/chat/Component;"),
            require = 0,
            remap = false)
    private static Component realmexp$realmStageWithLayer(
            Component realmWords,
            Component stageWords,
            RenderLivingEvent.Post<?, ?> event) {
        // The original call runs outside the try, so an exception it throws reaches onRender just
        // as it would without the redirect; only the layer step is guarded.
        Component theirs = PublicCultivationProfile.realmStage(realmWords, stageWords);
        try {
            // The event is the onRender argument captured after the redirected call's own two
            // arguments; without an entity there is no m_19879_ value to key the layer on.
            if (event == null || event.getEntity() == null) {
                return theirs;
            }
            // withLayer receives the separate realm and stage words as well as their combined
            // text, plus the entity's m_19879_ value.
            return BeastLayerTags.withLayer(realmWords, stageWords, theirs, event.getEntity().m_19879_());
        } catch (Throwable ignored) {
            // не вышло — их слова без ступени
            return theirs;
        }
    }

    /** Подменяет вызов {@link BeastProgressionRules#beastDisplayName} в {@code onNameTag}: к их имени
     *  добавляется слой. */
    @Redirect(
            method = "onNameTag",
            at = @At(value = "INVOKE",
                    target = "Lcom/teldavo/cultivation/cultivation/beast/BeastProgressionRules;"
                            + "beastDisplayName(Lcom/teldavo/cultivation/cultivation/realm/Realm;)Lnet/minecraft/network/chat/Component;"),
            require = 0,
            remap = false)
    private static Component realmexp$plainTagWithLayer(Realm realm, RenderNameTagEvent event) {
        Component theirs = BeastProgressionRules.beastDisplayName(realm);
        try {
            if (event == null || event.getEntity() == null) {
                return theirs;
            }
            // The plain tag has no stage part, so their display name stands in as the realm words,
            // null is passed as the stage, and the same name is also the fallback text.
            return BeastLayerTags.withLayer(theirs, null, theirs, event.getEntity().m_19879_());
        } catch (Throwable ignored) {
            return theirs;
        }
    }
}
