/*
 * Fights monsters on map 1 and checks death and respawn. The player's hp is set to 1 by hand so
 * that one monster hit kills, and where the player respawns depends on the server's score reaching
 * the client as pkValue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Monsters on a fight map, attacking and killing one, dying and respawning. */
public class MonsterTest {

    @Test
    public void aMonsterIsAttackedAndKilledAndItsHitsKillThePlayer() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        Emu.walkToMapOne();
        GameServer.Player hero = standIn.game.players.get("hero");

        int monster = Emu.approachMonster();
        assertEquals(game.player.monsterMaxHp, game.unitManager.monsters[monster][7]);
        // Holds '5' for 300 ms per round until the server counts a kill.
        Emu.await("the kill is reported", () -> {
            Emu.hold('5', 300);
            return hero.kills > 0;
        });

        // With hp 1 any monster hit kills; the respawn on map 0 restores full hp, and the server
        // moves the player to map 0 too.
        game.player.hp = 1;
        Emu.approachMonster();
        Emu.await("the player dies and respawns in town", () -> game.currentMap == 0 && game.gameState == 8, 30000);
        assertEquals(game.player.maxHp, game.player.hp);
        assertEquals(0, hero.map);
    }

    @Test
    public void anEvilPlayerRespawnsInThePrison() throws Exception {
        StandIn standIn = Emu.standIn();
        GameScreen game = Emu.play(standIn, "hero");
        // A server score of 2000 reaches the client as pkValue during the walk, and such a player
        // respawns on map 45.
        standIn.game.players.get("hero").score = 2000;
        Emu.walkToMapOne();
        assertTrue(game.player.pkValue >= 2000);
        game.player.hp = 1;
        Emu.approachMonster();
        Emu.await("the player respawns in the prison", () -> game.currentMap == 45 && game.gameState == 8, 30000);
        assertEquals("罪恶谷", game.location);
    }
}
