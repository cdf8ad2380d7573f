package de.prirotec;

import de.prirotec.model.eo.ClassEO;
import de.prirotec.model.eo.ClassMapper;
import de.prirotec.model.eo.PupilEO;
import de.prirotec.model.eo.PupilMapper;
import de.prirotec.model.eo.QuestionAnswerEO;
import de.prirotec.model.eo.QuestionAnswerMapper;
import de.prirotec.setup.SetupTool;
import de.prirotec.utils.Connector;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.derby.jdbc.EmbeddedDriver;

/**
 * Test helpers. Surefire runs every test class in a JVM of its own, in the working folder
 * target/work, where the program's relative paths (questions.xml, tooldb, *.dat) resolve.
 */
public class TestSupport {

	/**
	 * Builds a new tooldb in the working folder from the shipped questions.xml, as the setup
	 * command does.
	 */
	public static void setUpDatabase() throws Exception {
		deleteTree(new File("tooldb"));
		Files.copy(Paths.get(System.getProperty("basedir"), "questions.xml"), Paths.get("questions.xml"),
				StandardCopyOption.REPLACE_EXISTING);
		SetupTool.main(new String[0]);
		// SetupTool ends by shutting the Derby engine down; a new driver instance boots it again.
		new EmbeddedDriver();
	}

	public static void deleteTree(File pFile) {
		File[] lChildren = pFile.listFiles();
		if (lChildren != null) {
			for (File lChild : lChildren) {
				deleteTree(lChild);
			}
		}
		pFile.delete();
	}

	public static int count(String pSql, String... pParams) throws Exception {
		PreparedStatement lStmt = Connector.getInstance().getConnection().prepareStatement(pSql);
		for (int i = 0; i < pParams.length; i++) {
			lStmt.setString(i + 1, pParams[i]);
		}
		ResultSet lResult = lStmt.executeQuery();
		lResult.next();
		int lReturn = lResult.getInt(1);
		lStmt.close();
		return lReturn;
	}

	public static ClassEO createClass(String pName, String pDescription) {
		ClassEO lClass = new ClassEO();
		lClass.setName(pName);
		lClass.setDescription(pDescription);
		ClassMapper lMap = new ClassMapper();
		lMap.save(lClass);
		return findClass(pName);
	}

	public static ClassEO findClass(String pName) {
		for (ClassEO lClass : new ClassMapper().getAllClasses()) {
			if (lClass.getName().equals(pName)) {
				return lClass;
			}
		}
		return null;
	}

	public static PupilEO createPupil(ClassEO pClass, String pLastname, String pFirstname) {
		PupilEO lPupil = new PupilEO();
		lPupil.setClassNo(pClass.getClassNo());
		lPupil.setLastname(pLastname);
		lPupil.setFirstname(pFirstname);
		PupilMapper lMap = new PupilMapper();
		lMap.save(lPupil);
		return lMap.findByParam(lPupil, false);
	}

	/**
	 * Saves an answer for every question, as the answer screen does: the questions named are
	 * wrong, all others right.
	 */
	public static void saveAnswers(String pPupilNo, Integer... pWrongQuestions) {
		QuestionAnswerMapper lMap = new QuestionAnswerMapper();
		for (QuestionAnswerEO lAnswer : lMap.getAllByPupil(pPupilNo)) {
			lAnswer.setPupilAnswer(Arrays.asList(pWrongQuestions).contains(lAnswer.getQuestionNo()) ? 0 : 1);
			lMap.save(lAnswer);
		}
	}

	public static <T> T find(Class<T> pType, Container pContainer, Predicate<T> pMatch) {
		for (Component lComponent : pContainer.getComponents()) {
			if (pType.isInstance(lComponent) && pMatch.test(pType.cast(lComponent))) {
				return pType.cast(lComponent);
			}
			if (lComponent instanceof Container) {
				T lFound = find(pType, (Container) lComponent, pMatch);
				if (lFound != null) {
					return lFound;
				}
			}
		}
		return null;
	}

	/**
	 * Runs pAction on this thread and answers the first option dialog it opens with pOption.
	 *
	 * @return the dialog's title and message, or null if none opened
	 */
	public static String answerDialog(final int pOption, Runnable pAction) throws Exception {
		final AtomicReference<String> lSeen = new AtomicReference<String>();
		final AtomicBoolean lDone = new AtomicBoolean(false);
		Thread lAnswerer = new Thread(() -> {
			JDialog lDialog = null;
			JOptionPane lPane = null;
			while (!lDone.get()) {
				for (Window lWindow : Window.getWindows()) {
					if (lPane == null && lWindow instanceof JDialog && lWindow.isShowing()) {
						lPane = find(JOptionPane.class, (JDialog) lWindow, p -> true);
						lDialog = (JDialog) lWindow;
					}
				}
				if (lPane != null) {
					lSeen.compareAndSet(null, lDialog.getTitle() + "\n" + lPane.getMessage());
					// Showing the dialog queues, under the tree lock, the event on which the pane resets
					// its value: the answer goes behind it. A dialog hidden before its modal loop began
					// leaves that loop waiting until it is hidden again, so the answer is repeated until
					// the action returns.
					final JDialog lAnswered = lDialog;
					final JOptionPane lAnsweredPane = lPane;
					synchronized (lAnswered.getTreeLock()) {
						SwingUtilities.invokeLater(() -> {
							lAnsweredPane.setValue(pOption);
							lAnswered.setVisible(false);
						});
					}
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		lAnswerer.start();
		try {
			pAction.run();
		} finally {
			lDone.set(true);
		}
		lAnswerer.join();
		return lSeen.get();
	}
}
