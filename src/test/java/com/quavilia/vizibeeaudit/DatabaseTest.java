/*
 * Checks the queue of audit JSON rows in VizibeeDBService: creating the table twice, insertion
 * order, deletion by id, and ids that are not reused after deletion.
 */
package com.quavilia.vizibeeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavilia.vizibeeaudit.db.VizibeeDBService;
import com.quavilia.vizibeeaudit.model.AuditData;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AuditTestRunner.class)
public class DatabaseTest {

	@Test
	public void queueAddsListsInOrderAndDeletesById() {
		Context app = RuntimeEnvironment.getApplication();
		VizibeeDBService db = new VizibeeDBService();
		db.createTable(app);
		db.createTable(app); // a second launch's call leaves the table alone
		// isExists is expected to be false while the table has no rows and true once a row is
		// queued.
		assertFalse(db.isExists(app));

		db.add(app, "{\"audit\":1}");
		db.add(app, "{\"audit\":2}");
		List<AuditData> all = db.getAll(app);
		assertEquals(2, all.size());
		assertEquals("{\"audit\":1}", all.get(0).getAuditData());
		assertEquals("{\"audit\":2}", all.get(1).getAuditData());

		db.delete(app, all.get(0).getId());
		// Deleting an id that is not present must not fail or touch the other rows.
		db.delete(app, 999);
		all = db.getAll(app);
		assertEquals(1, all.size());
		assertEquals("{\"audit\":2}", all.get(0).getAuditData());
		assertTrue(db.isExists(app));

		db.delete(app, all.get(0).getId());
		db.add(app, "{\"audit\":3}");
		assertTrue("deleted ids are not handed out again", db.getAll(app).get(0).getId() > all.get(0).getId());
	}
}
