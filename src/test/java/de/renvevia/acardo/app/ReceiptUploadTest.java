/*
 * Robolectric tests of uploading receipts for the 1 € offer, started from the offer's take-part
 * sheet and from a cashback history row, and checked against the receipts the backend stores. The
 * screens are reached through CashbackScreens with a fresh or seeded account. offerSheet follows
 * the start tile, the detail page and the take-part button to the sheet with its gallery and
 * camera buttons. Gallery picks are answered with generated images, upload sends them once the
 * previews exist, and pdfPages counts the pages of the stored PDF.
 */
package de.renvevia.acardo.app;

import static de.renvevia.acardo.TestBackend.waitFor;
import static de.renvevia.acardo.app.CashbackScreens.child;
import static de.renvevia.acardo.app.CashbackScreens.dialogWith;
import static de.renvevia.acardo.app.CashbackScreens.pickImages;
import static de.renvevia.acardo.app.CashbackScreens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewParent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.regex.Pattern;

import de.renvevia.acardo.BackendTestRunner;
import de.renvevia.acardo.TestBackend;
import de.renvevia.acardo.app.cashbackHistory.CashbackHistoryFragment;
import de.renvevia.acardo.app.coupon.CashbackDetailFragment;
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromCamera;
import de.renvevia.acardo.app.receiptUpload.ReceiptUploadFromGallery;
import de.renvevia.acardo.app.start.StartFragment;
import de.renvevia.android.R;
import stub.backend.BackendServer;

@RunWith(BackendTestRunner.class)
public class ReceiptUploadTest {

	/**
	 * Exact title the offer shows in the start tile, the detail page and the history row; withText
	 * finds views by this text.
	 */
	private static final String OFFER = "1 € Cashback auf Haferhof Bio-Hafermilch";
	private final BackendServer server = TestBackend.server();

	@Test
	public void galleryUploadFromOfferSendsOnePdfOfBothPicturesAndListsIt() throws Exception {
		String email = CashbackScreens.freshUser("Galerie");
		MainActivity main = CashbackScreens.main();
		// The gallery button starts the chooser, which pickImages answers with two images; upload
		// checks for two previews before sending.
		offerSheet(main).findViewById(R.id.bottom_sheet_gallery_btn).performClick();
		pickImages(main, 2);
		upload(main.getSupportFragmentManager(), 2);

		// Both pictures go into a single receipt, so the wait expects exactly one.
		waitFor(() -> server.receipts(email).size() == 1);
		JsonObject receipt = server.receipts(email).get(0);
		assertEquals(101, receipt.get("promotionId").getAsInt());
		assertEquals("application/pdf", receipt.get("mimeType").getAsString());
		// One PDF page per picked picture.
		assertEquals(2, pdfPages(receipt));
		Dialog done = dialogWith(main.getString(R.string.receipt_upload_success_title));
		// The success frame becomes visible after the dialog itself appears, so it needs its own
		// wait.
		waitFor(() -> done.findViewById(R.id.success_frame).getVisibility() == View.VISIBLE);
		done.findViewById(R.id.button_close).performClick();
		// Closing the success dialog removes the gallery upload screen.
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReceiptUploadFromGallery));

		// The credit is still "0,00 €" because the receipt is not accepted; the history row shows
		// it as "In Prüfung".
		View receipts = child(CashbackScreens.history(main, "0,00 €").getChildFragmentManager(), CashbackHistoryFragment.class).requireView();
		waitFor(() -> withText(receipts, OFFER) != null);
		assertNotNull(withText(receipts, "In Prüfung"));
	}

	@Test
	public void reuploadFromHistoryRowUploadsPickedPicture() throws Exception {
		String email = CashbackScreens.userWithReceipt("Nachreichen", false);
		MainActivity main = CashbackScreens.main();
		CashbackHistoryFragment history = child(CashbackScreens.history(main, "0,00 €").getChildFragmentManager(), CashbackHistoryFragment.class);
		waitFor(() -> withText(history.requireView(), "In Prüfung") != null);
		// The reupload button sits in the history row that holds the offer's title.
		item(withText(history.requireView(), OFFER)).findViewById(R.id.reupload).performClick();
		dialogWith("Galerie").findViewById(R.id.bottom_sheet_gallery_btn).performClick();
		pickImages(main, 1);
		// Started from a history row, the gallery screen is looked up in the manager that holds
		// the history fragment.
		upload(history.getParentFragmentManager(), 1);
		// The new receipt joins the one userWithReceipt uploaded, so it is at index 1 and has one
		// page for the one picture.
		waitFor(() -> server.receipts(email).size() == 2);
		assertEquals(1, pdfPages(server.receipts(email).get(1)));
	}

	@Test
	public void cameraFromOfferEndsInLicenceErrorAndCloses() {
		CashbackScreens.login(CashbackScreens.SEED, "Demo1234");
		MainActivity main = CashbackScreens.main();
		offerSheet(main).findViewById(R.id.bottom_sheet_camera_btn).performClick();
		// Waits until the camera screen has its view; that screen then ends in the error dialog
		// checked below.
		child(main.getSupportFragmentManager(), ReceiptUploadFromCamera.class);
		Dialog error = dialogWith(main.getString(R.string.error_dialog_title));
		assertNotNull(withText(error.getWindow().getDecorView(), main.getString(R.string.error_dialog_body)));
		// The dialog's positive button closes the camera screen.
		error.findViewById(android.R.id.button1).performClick();
		waitFor(() -> main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReceiptUploadFromCamera));
	}

	/** Start tab → the offer's tile → its detail → "participate": the bottom sheet with gallery and camera. */
	private static Dialog offerSheet(MainActivity main) {
		Fragment start = child(main.getSupportFragmentManager(), StartFragment.class);
		waitFor(() -> withText(start.requireView(), OFFER) != null);
		// item climbs from the title to its list row, so the click reaches the tile's own click
		// handler.
		item(withText(start.requireView(), OFFER)).performClick();
		CashbackDetailFragment detail = child(main.getSupportFragmentManager(), CashbackDetailFragment.class);
		waitFor(() -> withText(detail.requireView(), OFFER) != null);
		// The take-part button is on the pager page that holds the offer's title.
		item(withText(detail.requireView(), OFFER)).findViewById(R.id.button_submit).performClick();
		// The sheet is recognised by its "Galerie" label.
		return dialogWith("Galerie");
	}

	/** Waits for the page previews of the gallery upload screen, then uploads. */
	private static void upload(FragmentManager fm, int pages) {
		View screen = child(fm, ReceiptUploadFromGallery.class).requireView();
		// The upload button turns enabled only when the screen is ready, and the preview count
		// must then equal the number of picked pages.
		waitFor(() -> screen.findViewById(R.id.button_upload_receipt).isEnabled());
		assertEquals(pages, ((RecyclerView) screen.findViewById(R.id.pages_recycler)).getAdapter().getItemCount());
		screen.findViewById(R.id.button_upload_receipt).performClick();
	}

	/** The list item or pager page holding this view. */
	private static View item(View view) {
		ViewParent parent = view.getParent();
		// The view must lie inside a RecyclerView or ViewPager; otherwise the climb runs out of
		// parents and throws.
		while (!(parent instanceof RecyclerView || parent instanceof ViewPager)) {
			view = (View) parent;
			parent = view.getParent();
		}
		return view;
	}

	private static int pdfPages(JsonObject receipt) {
		// ISO-8859-1 maps each byte to one char, so the binary PDF survives as a string the regex
		// can scan.
		String pdf = new String(Base64.getDecoder().decode(receipt.get("receipt").getAsString()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF"));
		// Counts "/Type /Page" objects; the lookahead excludes "/Type /Pages", the page-tree node,
		// so a two-page file with one Pages node yields 2.
		return (int) Pattern.compile("/Type\\s*/Page(?!s)").matcher(pdf).results().count();
	}
}
