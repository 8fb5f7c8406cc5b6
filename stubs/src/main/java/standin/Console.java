// The stand-in game's console: one verb a line from standard input, and what the players see printed after it.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws IOException {
        Path world = Path.of(args.length > 0 ? args[0] : "run/world");
        Files.createDirectories(world);
        StandInGame game = new StandInGame(world);
        System.out.println("Creative Ticket stand-in game on " + world + ": Steve and Alex are at 0 64 0 in the overworld.");
        StandInGame.drain().forEach(System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line);
            try {
                run(game, line);
            } catch (RuntimeException | IOException exception) {
                System.out.println("? cannot read '" + line + "': " + exception.getMessage());
            }
            StandInGame.drain().forEach(System.out::println);
        }
        game.stop();
    }

    private static void run(StandInGame game, String line) throws IOException {
        if (line.startsWith("/")) {
            game.command(line);
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0] + "/" + (words.length - 1)) {
            case "give/1", "give/2" -> game.give(new ItemStack(item(words[1]), words.length > 2 ? Integer.parseInt(words[2]) : 1));
            case "select/1" -> game.select(Integer.parseInt(words[1]));
            case "use/0" -> say(game.use());
            case "useon/3", "useon/4" -> say(game.useOn(pos(words), words.length > 4 ? Direction.valueOf(words[4].toUpperCase()) : Direction.UP));
            case "break/3" -> say(game.breakBlock(pos(words)) ? "broken" : "not broken");
            case "useentity/3" -> say(game.useEntity(pos(words)));
            case "tp/3", "tp/4" -> game.tp(Double.parseDouble(words[1]) + 0.5, Double.parseDouble(words[2]), Double.parseDouble(words[3]) + 0.5,
                    ResourceKey.create(Registries.DIMENSION, Identifier.parse(words.length > 4 ? words[4] : "overworld")));
            case "tick/0", "tick/1" -> game.tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
            case "hit/0" -> game.hit();
            case "leave/0" -> game.leave(game.steve);
            case "join/0" -> game.join(game.steve);
            case "restart/0" -> game.restart();
            case "tab/0" -> game.tab().forEach(stack -> System.out.println("tab: " + stack));
            case "inventory/0" -> game.openInventory();
            case "slider/1" -> say(game.slide(Double.parseDouble(words[1])) ? "slider moved" : "slider refused: not shown");
            case "put/2", "put/3" -> say(game.put(Integer.parseInt(words[1]), new ItemStack(item(words[2]), words.length > 3 ? Integer.parseInt(words[3]) : 1)) ? "put" : "refused");
            case "take/1" -> say("took " + game.take(Integer.parseInt(words[1])));
            case "shift/1" -> game.shift(Integer.parseInt(words[1]));
            case "close/0" -> game.close();
            case "show/0" -> game.show().forEach(Console::say);
            case "screenshot/1" -> {
                game.screenshot(Path.of(words[1]));
                say("saved " + words[1]);
            }
            default -> throw new IllegalArgumentException("unknown verb or wrong number of words");
        }
    }

    private static void say(Object line) {
        System.out.println("  " + line);
    }

    private static Item item(String name) {
        Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(name));
        if (item == null) {
            throw new IllegalArgumentException("no item " + name);
        }
        return item;
    }

    private static BlockPos pos(String[] words) {
        return new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
    }
}
