/*
 * Drives MainActivity through a game against Ann. It covers loading her details and the blocker
 * view that covers the board until a push lets the player move. It also covers a move posted to
 * TicTacToe.php, a move whose post fails, the opponent's moves arriving as pushes, each
 * end-of-game push with its dialog, and leaving with the back key. Pushes go through
 * GCMIntentService, and waitFor runs the main looper so background results and broadcasts are
 * applied.
 */
package com.alrefen.tictactalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends StandInTest {

	/** The game against Ann, once it shows her. */
	private MainActivity gameWithAnn() throws InterruptedException {
		// MainActivity posts sender as me and reciever as you. The test server knows Ann as id 1.
		Intent intent = new Intent(app, MainActivity.class).putExtra("sender", "me").putExtra("reciever", "1");
		MainActivity game = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> text(game, R.id.ingame_name).equals("Ann"));
		return game;
	}

	private static String text(MainActivity game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	/**
	 * The player may move only while the blocker view is hidden, which is how these tests read
	 * whose turn it is.
	 */
	private static boolean blocked(MainActivity game) {
		return game.findViewById(R.id.blocker).getVisibility() == View.VISIBLE;
	}

	private static AlertDialog dialogTitled(String title) throws InterruptedException {
		// Matches on the title because getLatestAlertDialog returns whichever dialog was shown
		// last.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void showsTheOpponentAndStaysBlockedUntilTheyEnter() throws Exception {
		MainActivity game = gameWithAnn();
		assertEquals("Gender: female", text(game, R.id.ingame_gender));
		assertEquals("Birthday: 1990-01-01", text(game, R.id.ingame_birthday));
		assertTrue(blocked(game));

		// The board starts blocked, and this push is what lifts the block.
		push("acceptthegame");
		waitFor(() -> !blocked(game));
		assertEquals("Opponent has entered the game", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void typedWordMarksTheCellAndIsPosted() throws Exception {
		MainActivity game = gameWithAnn();
		push("acceptthegame");
		waitFor(() -> !blocked(game));
		EditText word = (EditText) game.findViewById(R.id.editText1);
		word.setText("cat");
		Button cell = (Button) game.findViewById(R.id.button_1_1);
		cell.performClick();

		assertEquals("cat", cell.getText().toString());
		assertFalse(cell.isEnabled());
		// After a move the word box is emptied, and the board is blocked again until the opponent
		// answers.
		assertEquals("", word.getText().toString());
		waitFor(() -> blocked(game));
		Map<String, String> move = server.posts("/TicTacToe.php").get(0);
		assertEquals("me", move.get("me"));
		assertEquals("1", move.get("you"));
		assertEquals("cat", move.get("message"));
		// The cell is named to the server by its resource id, written as a decimal string.
		assertEquals(Integer.toString(R.id.button_1_1), move.get("move"));
	}

	@Test
	public void moveThatDoesNotReachTheServerGivesBackTheCellAndTheWord() throws Exception {
		MainActivity game = gameWithAnn();
		push("acceptthegame");
		waitFor(() -> !blocked(game));
		// Stopping the server makes the move's post fail. The cell must then be enabled again, the
		// word put back and the board left unblocked.
		server.stop();
		EditText word = (EditText) game.findViewById(R.id.editText1);
		word.setText("cat");
		Button cell = (Button) game.findViewById(R.id.button_1_1);
		cell.performClick();

		waitFor(cell::isEnabled);
		assertEquals("cat", word.getText().toString());
		assertFalse(blocked(game));
	}

	@Test
	public void opponentsMoveMarksItsCellAndBadMovesChangeNothing() throws Exception {
		MainActivity game = gameWithAnn();
		// Moves arrive as resource id, then a comma, then the word. The first push has no number
		// where the id belongs, and the second names a text view rather than a cell, so only the
		// third may change the board.
		push("dog,1");
		push(R.id.ingame_name + ",dog");
		push(R.id.button_0_2 + ",dog");
		Button cell = (Button) game.findViewById(R.id.button_0_2);
		waitFor(() -> cell.getText().toString().equals("dog"));

		assertFalse(cell.isEnabled());
		assertEquals("Ann", text(game, R.id.ingame_name));
		assertTrue(game.findViewById(R.id.button_0_0).isEnabled());
		// The board started blocked, so this shows that the opponent's move handed the turn to the
		// player.
		assertFalse(blocked(game));
	}

	@Test
	public void endOfGameShowsItsDialogAndOkLeadsToTheOpponents() throws Exception {
		// Each pair is a push and the title of the dialog it must open. A fresh game is built for
		// every pair.
		String[][] ends = { { "rejectedthegame", "Opponent has declined your request." },
				{ "leftthegame", "Opponent has left the game." }, { "tiegame", "Tie game." },
				{ "wingame", "You won!" }, { "losegame", "You lost." } };
		for (String[] end : ends) {
			MainActivity game = gameWithAnn();
			push(end[0]);
			dialogTitled(end[1]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Pressing OK must both finish the game and start the opponents list.
			waitFor(game::isFinishing);
			Intent next = shadowOf(game).getNextStartedActivity();
			assertEquals(Opponents.class.getName(), next.getComponent().getClassName());
		}
	}

	@Test
	public void backAsksAndTellsTheServerThatThePlayerLeft() throws Exception {
		MainActivity game = gameWithAnn();
		// Back does not leave at once. It asks first, and only the positive answer posts
		// leftthegame and finishes.
		game.onBackPressed();
		dialogTitled("Really Exit?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(game::isFinishing);
		Map<String, String> left = server.posts("/confirmrequest.php").get(0);
		assertEquals("1", left.get("you"));
		assertEquals("leftthegame", left.get("confirm"));
	}
}
