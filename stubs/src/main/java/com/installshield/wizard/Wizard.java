/* Stand-in for the installer framework that runs the wizard and product beans (the framework cannot be had here). */
package com.installshield.wizard;

import com.installshield.product.Product;
import com.installshield.product.ProductAction;
import com.installshield.product.ProductActionSupport;
import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.ProductException;
import com.installshield.product.service.ProductService;
import com.installshield.wizard.service.WizardServices;
import com.installshield.wizard.service.file.FileService;
import com.installshield.wizard.service.win32.Win32RegistryService;
import com.installshield.wizard.swing.SwingWizardUI;

import java.beans.PropertyDescriptor;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs the beans of a definition file. Host settings are system properties installer.NAME:
 * installer.platform=windows reports Windows (7), installer.registry names the registry file,
 * installer.ui=swing shows a frame, and every other one is what $A(NAME) gives.
 * Usage: Wizard definition build|install|uninstall [install location] [VARIABLE=value ...]
 */
public class Wizard {
	public static final int WINDOWS = 7;
	public static final int UNIX = 1;
	private static final Pattern FUNCTION = Pattern.compile("\\$(V|P|L|A|PATH|W)\\(");
	private static final String RETAINED = "uninstall.properties";

	private final WizardServices services = new WizardServices();
	private final Product product = new Product();
	private final WizardUI ui = "swing".equals(setting("ui")) ? new SwingWizardUI() : new WizardUI();
	private final Map<String, WizardBean> beans = new LinkedHashMap<String, WizardBean>();
	private final List<WizardAction> wizardBeans = new ArrayList<WizardAction>();
	private final List<WizardAction> uninstallBeans = new ArrayList<WizardAction>();
	private final List<ProductAction> productBeans = new ArrayList<ProductAction>();
	private final List<String> files = new ArrayList<String>();
	private File folder;

	public Wizard() throws IOException {
		services.addService(FileService.NAME, new FileService());
		String registry = setting("registry");
		services.addService(Win32RegistryService.NAME, new Win32RegistryService(registry == null ? null : new File(registry)));
		services.addService(ProductService.NAME, new ProductService(product));
	}

	private static String setting(String name) {
		return System.getProperty("installer." + name);
	}

	public WizardServices getServices() {
		return services;
	}

	public Product getProduct() {
		return product;
	}

	public WizardUI getUI() {
		return ui;
	}

	/** The platform code: 7 on Windows, or when the host setting platform says windows. */
	public int getPlatform() {
		boolean windows = System.getProperty("os.name").startsWith("Windows") || "windows".equals(setting("platform"));
		return windows ? WINDOWS : UNIX;
	}

	/** Ends the run with the code. */
	public void exit(int code) {
		throw new WizardExitException(code);
	}

	/** Resolves $V, $P, $L, $A, $PATH and $W, inner ones first. */
	public String resolveString(String text) {
		return text == null ? null : resolve(text, new int[] { 0 }, false);
	}

	private String resolve(String text, int[] at, boolean argument) {
		StringBuilder out = new StringBuilder();
		int depth = 0;
		while (at[0] < text.length()) {
			Matcher m = FUNCTION.matcher(text).region(at[0], text.length());
			char ch = text.charAt(at[0]);
			if (m.lookingAt()) {
				at[0] = m.end();
				out.append(apply(m.group(1), resolve(text, at, true)));
				continue;
			}
			at[0]++;
			if (argument && ch == ')' && depth-- == 0)
				return out.toString();
			if (ch == '(')
				depth++;
			out.append(ch);
		}
		return out.toString();
	}

	private String apply(String function, String argument) {
		String value = null;
		try {
			if (function.equals("V")) {
				value = services.getISDatabase().getVariableValue(argument);
			} else if (function.equals("P")) {
				value = product.getProperty(argument);
			} else if (function.equals("L")) {
				int comma = argument.indexOf(',');
				value = ResourceBundle.getBundle(argument.substring(0, comma)).getString(argument.substring(comma + 1));
			} else if (function.equals("A")) {
				value = setting(argument);
			} else if (function.equals("PATH")) {
				value = FileService.nativeForm(argument);
			} else {
				int dot = argument.indexOf('.');
				Object bean = beans.get(argument.substring(0, dot));
				value = String.valueOf(new PropertyDescriptor(argument.substring(dot + 1), bean.getClass()).getReadMethod().invoke(bean));
			}
		} catch (Exception e) {
			services.logEvent(this, "wrn", "Cannot resolve $" + function + "(" + argument + "): " + e);
		}
		return value == null ? "" : value;
	}

	/** Reads the definition: NAME=value product properties, beans (kind id class) with their indented properties, files to lay down. */
	private void load(File definition) throws Exception {
		folder = definition.getAbsoluteFile().getParentFile();
		BufferedReader in = new BufferedReader(new FileReader(definition));
		WizardBean bean = null;
		for (String line; (line = in.readLine()) != null;) {
			String text = line.trim();
			String[] words = text.split("\\s+", 3);
			if (text.isEmpty() || text.startsWith("#")) {
				continue;
			} else if (Character.isWhitespace(line.charAt(0))) {
				setProperty(bean, text.substring(0, text.indexOf('=')), text.substring(text.indexOf('=') + 1));
			} else if (words[0].equals("file")) {
				files.add(words[1]);
			} else if (words[0].matches("wizard|uninstall|product") && words.length == 3) {
				bean = (WizardBean) Class.forName(words[2]).newInstance();
				bean.setWizard(this);
				bean.setBeanId(words[1]);
				beans.put(words[1], bean);
				if (words[0].equals("product"))
					productBeans.add((ProductAction) bean);
				else
					(words[0].equals("uninstall") ? uninstallBeans : wizardBeans).add((WizardAction) bean);
			} else {
				product.setProperty(text.substring(0, text.indexOf('=')).trim(), text.substring(text.indexOf('=') + 1).trim());
			}
		}
		in.close();
	}

	private static void setProperty(Object bean, String name, String value) throws Exception {
		Method setter = new PropertyDescriptor(name, bean.getClass()).getWriteMethod();
		Class<?> type = setter.getParameterTypes()[0];
		Object argument = value;
		if (type == boolean.class)
			argument = Boolean.valueOf(value);
		else if (type == String[].class)
			argument = value.split(",");
		setter.invoke(bean, argument);
	}

	private void build() {
		ProductBuilderSupport support = new ProductBuilderSupport();
		for (WizardAction bean : wizardBeans)
			bean.build(support);
		for (WizardAction bean : uninstallBeans)
			bean.build(support);
		for (ProductAction bean : productBeans)
			bean.build(support);
		System.out.println(support.isBuildCanceled() ? "Build cancelled" : "Build finished");
		if (support.isBuildCanceled())
			throw new WizardExitException(1);
	}

	private void install() throws Exception {
		for (WizardAction bean : wizardBeans)
			bean.execute(new WizardBeanEvent(this));
		for (String file : files) {
			File target = new File(product.getAbsoluteInstallLocation(), file);
			target.getParentFile().mkdirs();
			if (!target.exists())
				Files.copy(new File(new File(folder, "files"), file).toPath(), target.toPath(), StandardCopyOption.COPY_ATTRIBUTES);
		}
		for (ProductAction bean : productBeans)
			bean.install(new ProductActionSupport());
		Properties retained = new Properties();
		for (String name : product.getProperties().stringPropertyNames())
			retained.setProperty("P." + name, product.getProperty(name));
		for (String name : services.getISDatabase().getVariables().stringPropertyNames())
			retained.setProperty("V." + name, services.getISDatabase().getVariableValue(name));
		new File(product.getAbsoluteInstallLocation()).mkdirs();
		FileOutputStream out = new FileOutputStream(new File(product.getAbsoluteInstallLocation(), RETAINED));
		retained.store(out, "Kept for the uninstall");
		out.close();
	}

	/** Uninstalls with the product properties and variables that the install kept. */
	private void uninstall() throws Exception {
		File file = new File(product.getAbsoluteInstallLocation(), RETAINED);
		if (file.exists()) {
			Properties retained = new Properties();
			FileInputStream in = new FileInputStream(file);
			retained.load(in);
			in.close();
			for (String name : retained.stringPropertyNames())
				if (name.startsWith("P."))
					product.setProperty(name.substring(2), retained.getProperty(name));
				else
					services.getISDatabase().setVariableValue(name.substring(2), retained.getProperty(name));
		}
		for (WizardAction bean : uninstallBeans)
			bean.execute(new WizardBeanEvent(this));
		for (int i = productBeans.size() - 1; i >= 0; i--)
			productBeans.get(i).uninstall(new ProductActionSupport());
		file.delete();
	}

	/** Runs the definition as the command line says and returns the exit code. */
	public static int run(String[] args) throws Exception {
		Wizard wizard = new Wizard();
		wizard.product.setProperty("absoluteInstallLocation", new File(".").getAbsolutePath());
		for (int i = 2; i < args.length; i++) {
			if (args[i].indexOf('=') > 0)
				wizard.services.getISDatabase().setVariableValue(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
			else
				wizard.product.setProperty("absoluteInstallLocation", new File(args[i]).getAbsolutePath());
		}
		int code = 0;
		try {
			wizard.load(new File(args[0]));
			if (args[1].equals("build"))
				wizard.build();
			else if (args[1].equals("install"))
				wizard.install();
			else
				wizard.uninstall();
			System.out.println("Finished: " + args[1]);
		} catch (WizardExitException e) {
			System.out.println("The wizard exits with code " + e.getCode());
			code = e.getCode();
		} catch (ProductException e) {
			System.out.println("Product bean failed (" + e.getCode() + "): " + e.getMessage());
			code = 1;
		}
		if (wizard.ui instanceof SwingWizardUI) {
			System.out.println("Frame title: " + ((SwingWizardUI) wizard.ui).getCustomFrame().getTitle());
			((SwingWizardUI) wizard.ui).getCustomFrame().dispose();
		}
		return code;
	}

	public static void main(String[] args) throws Exception {
		System.exit(run(args));
	}
}
