/*
 * Run-here helper beside the IBM i stand-in; not part of the product.
 */
package ibmi;

import com.pelladex.intview.manager.ExtensionManager;

import java.io.FileInputStream;
import java.util.Properties;

/**
 * Makes intviewdb through the agent's own createDataBase, as the extension file names it,
 * unless the agent can already open it. Argument: the extension file.
 */
public class InitDb {
	public static void main(String[] args) throws Exception {
		Properties p = new Properties();
		try (FileInputStream in = new FileInputStream(args[0])) {
			p.loadFromXML(in);
		}
		ExtensionManager em = new ExtensionManager(p);
		try {
			em.openAgent(true);
			System.out.println("intviewdb presente");
		} catch (Exception e) {
			em.openAgent(false).createDataBase();
			System.out.println("intviewdb creato");
		}
		em.closeAgent();
	}
}
