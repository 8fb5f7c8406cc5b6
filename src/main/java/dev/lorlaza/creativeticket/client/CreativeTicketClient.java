/*
 * Sets up the client side: a particle provider, flight-speed syncing with its inventory slider,
 * and the Ultra Crafter screen. Server flight-speed packets update CreativeTicketClientState, and
 * disconnecting resets it. Every player inventory screen gets a FlightSpeedSlider that re-reads
 * that state on each tick. The crafter screen is registered by putting a proxy factory into the
 * MenuScreens screen map through reflection. That proxy builds UltraCrafterScreen instances, and
 * when asked to open one it creates both the menu and the screen itself.
 */
package dev.lorlaza.creativeticket.client;

import dev.lorlaza.creativeticket.CreativeTicketMod;
import dev.lorlaza.creativeticket.CreativeTicketNetworking;
import dev.lorlaza.creativeticket.UltraCrafterMenu;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class CreativeTicketClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        ParticleProviderRegistry.getInstance().register(
                CreativeTicketMod.BOUNDARY_PARTICLE,
                BoundaryParticle.Provider::new
        );
        registerNetworking();
        registerInventorySpeedSlider();
        registerUltraCrafterScreen();
    }

    private static void registerNetworking() {
        ClientPlayNetworking.registerGlobalReceiver(
                CreativeTicketNetworking.FlightSpeedStatePayload.TYPE,
                (payload, context) -> context.client().execute(() ->
                        CreativeTicketClientState.updateFlightSpeedControl(payload.active(), payload.multiplier())
                )
        );
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> CreativeTicketClientState.clear());
    }

    private static void registerInventorySpeedSlider() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (!(screen instanceof InventoryScreen)) {
                return;
            }

            // Centres on the standard 176x166 inventory background, using half-width 88 and
            // half-height 83; the slider spans 160 of those 176 pixels, 169 below the top. On a
            // 480x270 scaled screen, left is 152 and top is 52, which puts the slider at (160,
            // 221).
            int left = scaledWidth / 2 - 88;
            int top = scaledHeight / 2 - 83;
            FlightSpeedSlider slider = new FlightSpeedSlider(left + 8, top + 169, 160);
            Screens.getWidgets(screen).add(slider);
            // Each screen tick re-reads the shared state, so the slider shows or hides and follows
            // server updates while the inventory stays open.
            ScreenEvents.afterTick(screen).register(tickedScreen -> slider.refresh());
        });
    }

    // MenuScreens keeps its screen factories in a private map keyed by menu type; the factory
    // interface is found by its signature and implemented with a proxy.
    private static void registerUltraCrafterScreen() {
        try {
            Class<?> constructorType = findScreenConstructorType();
            Object constructor = Proxy.newProxyInstance(
                    constructorType.getClassLoader(),
                    new Class<?>[]{constructorType},
                    (proxy, method, args) -> {
                        // Object methods are answered here, so the proxy can be stored in a map
                        // and logged without reaching the factory branches.
                        if (method.getDeclaringClass() == Object.class) {
                            return switch (method.getName()) {
                                case "toString" -> "CreativeTicketUltraCrafterScreenConstructor";
                                case "hashCode" -> System.identityHashCode(proxy);
                                case "equals" -> proxy == args[0];
                                default -> null;
                            };
                        }

                        // This is the factory signature found by findScreenConstructorType; it
                        // turns an existing menu into a screen.
                        if (args != null && args.length == 3
                                && args[0] instanceof UltraCrafterMenu
                                && args[1] instanceof Inventory
                                && args[2] instanceof Component) {
                            return new UltraCrafterScreen((UltraCrafterMenu) args[0], (Inventory) args[1], (Component) args[2]);
                        }

                        // Opening call: build the menu and screen locally and show them.
                        if (args != null && args.length == 4
                                && args[0] instanceof Component
                                && args[1] instanceof MenuType<?>
                                && args[2] instanceof Minecraft
                                && args[3] instanceof Integer) {
                            Minecraft minecraft = (Minecraft) args[2];
                            if (minecraft.player == null) {
                                return null;
                            }

                            // The menu is built with Unit.INSTANCE as its open data and the
                            // container id passed in. It is assigned to containerMenu before
                            // setScreen so that the player's active menu is the one the screen
                            // displays.
                            int containerId = (Integer) args[3];
                            Inventory inventory = minecraft.player.getInventory();
                            UltraCrafterMenu menu = CreativeTicketMod.ULTRA_CRAFTER_MENU.create(
                                    containerId,
                                    inventory,
                                    Unit.INSTANCE
                            );
                            UltraCrafterScreen screen = new UltraCrafterScreen(menu, inventory, (Component) args[0]);

                            minecraft.player.containerMenu = menu;
                            minecraft.setScreen(screen);
                        }

                        // Every call other than the factory returns null, including the opening
                        // call, whose effect is the screen it shows.
                        return null;
                    }
            );

            // The first static Map declared in MenuScreens is taken as the factory registry. If
            // this lookup or the interface search fails, the error is logged and no crafter screen
            // is registered.
            Field screensField = findScreensField();
            screensField.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<MenuType<?>, Object> screens = (Map<MenuType<?>, Object>) screensField.get(null);
            screens.put(CreativeTicketMod.ULTRA_CRAFTER_MENU, constructor);
        } catch (ReflectiveOperationException | SecurityException exception) {
            CreativeTicketMod.LOGGER.error("Could not register the Ultra Crafter screen.", exception);
        }
    }

    private static Class<?> findScreenConstructorType() throws ReflectiveOperationException {
        // Picks the first interface nested in MenuScreens that declares a three-parameter method
        // taking a menu, an inventory and a component, so the interface is found by shape rather
        // than by name.
        for (Class<?> type : MenuScreens.class.getDeclaredClasses()) {
            if (!type.isInterface()) {
                continue;
            }

            for (Method method : type.getDeclaredMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length == 3
                        && AbstractContainerMenu.class.isAssignableFrom(parameters[0])
                        && Inventory.class.isAssignableFrom(parameters[1])
                        && Component.class.isAssignableFrom(parameters[2])) {
                    return type;
                }
            }
        }

        throw new NoSuchFieldException("MenuScreens screen constructor interface");
    }

    private static Field findScreensField() throws NoSuchFieldException {
        for (Field field : MenuScreens.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && Map.class.isAssignableFrom(field.getType())) {
                return field;
            }
        }

        throw new NoSuchFieldException("MenuScreens screen map");
    }
}
