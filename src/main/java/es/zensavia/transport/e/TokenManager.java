/*
 * Loads a PKCS#11 token's signing identity and keeps it for callers. load() reads the provider
 * configuration file, takes a library path from it, can detect a slot and append it, builds a
 * SunPKCS11 provider, opens its key store, picks an alias and stores the private key, certificate
 * and chain. verify() reads the key again and reloads once on failure, and logout() closes the
 * provider and, on Windows, the driver sessions. load() must succeed before verify() works or the
 * getters return data. Many library calls go through private static helpers that bind a call site
 * on first use through bootstrap and cache it in the shared Linkage cell array.
 */
package es.zensavia.transport.e;

import es.zensavia.transport.util.i;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.math.BigInteger;
import java.security.AuthProvider;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManager;
import javax.security.auth.login.LoginException;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ru.centerinform.transporter.pki.jni.PKCS11JNI;

import sun.security.pkcs11.SunPKCS11;
import sun.security.pkcs11.wrapper.CK_TOKEN_INFO;
import sun.security.pkcs11.wrapper.PKCS11;

/**
 * Maneja la obtencion del certificado y clave privada de un token, asi como iniciar sesion
 * en el mismo.
 */
public class TokenManager {

	private static final Logger LOG = LoggerFactory.getLogger(TokenManager.class);

	/**
	 * The provider configuration read by every load(); setConfigFile replaces it, and the new file
	 * is used from the next load() or reload() on.
	 */
	private java.io.File configFile = new java.io.File(a$d$1.c(""));

	// KeyStore
	private KeyStore keyStore;
	/**
	 * keyPassword below is given this same array reference at construction, so a later
	 * setKeyStorePassword changes only the key store password and leaves keyPassword on the
	 * original array.
	 */
	private char[] keyStorePassword = (char[]) invokeObject0(a$d$1.c(""));
	private char[] keyPassword = keyStorePassword;
	/**
	 * Chosen by load() only while null, so once an alias is picked every later load() or reload()
	 * keeps using it instead of selecting again.
	 */
	private String alias = null;

	// Datos del certificado seleccionado
	private PrivateKey privateKey;
	/**
	 * Compared with null in load() before it is reassigned, which tells the first load apart from
	 * reloads for logging.
	 */
	private X509Certificate certificate;
	/**
	 * Cached by getCertificateId on first request; later loads call getCertificateId, which
	 * returns the stored value without computing it again.
	 */
	private String certificateId;

	/** Cadena de certificacion */
	private X509Certificate[] certificateChain;

	// Proveedor PKCS11
	private Provider provider;

	/**
	 * Si es true se instalan los KeyManager del token.
	 */
	private boolean useKeyManagers = true;

	// Configuracion del driver
	private String libraryPath;
	/**
	 * Read only by the JNI paths in findSlotJni and closeSession, where null or non-null selects
	 * which PKCS11JNI constructor is used.
	 */
	private String tokenName;

	/** Si es verdadero buscar automaticamente el slot del token */
	public static boolean autoSelectSlot = true;

	/** Usar el proveedor PKCS11 de Sun en vez de JNI directamente */
	public static boolean useSunPkcs11 = true;

	public static boolean keepSession = true;

	/**
	 * Rebuilt on every load(); pairs a slot number detected by the provider with the slot number
	 * written into the configuration.
	 */
	private Map<Long, Long> slotMap;

	/** Use getInstance() */
	private TokenManager() {

		// The only constructor that does the setup; field initializers run here, including
		// configFile and the password arrays.
		super();

	}

	/**
	 * Lets code in the same package create an instance; the byte argument is ignored and
	 * construction is the same as the private constructor.
	 */
	TokenManager(byte unused) {

		this();

	}

	/**
	 * Returns whatever the call site bound in cell 2 produces; the helper's type takes no
	 * arguments and returns a TokenManager.
	 */
	public static TokenManager getInstance() {

		return invokeTokenManager1();

	}

	/**
	 * Carga los datos del archivo de configuracion, el certificado y la clave privada del token.
	 */
	public final void load() {

		LOG.debug(a$d$1.c(""));

		/*
		 * Mapeo, para llevar de los slots que detecta Sun PKCS11 a los configurados en el archivo
		 * de configuracion.
		 */
		slotMap = new HashMap<>();
		// Four entries filled from the shown constants through the call sites in cells 3 to 10;
		// load() looks up the detected slot here to replace it.
		slotMap.put(invokeLong2(131071L), invokeLong3(0L));
		slotMap.put(invokeLong4(196607L), invokeLong5(1L));
		slotMap.put(invokeLong6(262143L), invokeLong7(2L));
		slotMap.put(invokeLong8(6L), invokeLong9(0L));

		try {

			// The path text is used only in the following debug message.
			String filePath = invokeString10(configFile);

			LOG.debug(a$d$1.c(""), filePath);

			// Archivo de configuracion
			String config = FileUtils.readFileToString(configFile);

			LOG.trace(config);

			// Extraer ruta de la biblioteca
			Pattern pattern = invokePattern13(a$d$1.c(""));

			Matcher matcher = invokeMatcher12(pattern, config);

			// When the matcher call reports true, the value taken from the matcher at index 1
			// becomes libraryPath; otherwise libraryPath keeps whatever it held before.
			if (invokeBoolean11(matcher)) {

				libraryPath = invokeString14(matcher, 1);

				LOG.debug(a$d$1.c(""), libraryPath);

			} else {

				// With no match on a first load libraryPath stays null, and findSlot or
				// findSlotJni then throws IllegalStateException, which is not one of the
				// exceptions caught below and so reaches the caller unwrapped.
				LOG.warn(a$d$1.c(""));

			}

			// Static flag shared by all instances; when false no slot is detected and the
			// configuration is used exactly as read.
			if (autoSelectSlot) {

				// Busca el slot del token
				long sunSlot;

				if (useSunPkcs11) {

					sunSlot = findSlot();

				} else {

					sunSlot = findSlotJni();

				}

				// The lookup happens before the negative check, so a result of -1 from findSlot is
				// looked up too but then ignored by the first branch.
				Long fixedSlot = slotMap.get(invokeLong15(sunSlot));

				// Negative results take priority over the map: findSlot returning -1 gives slot 0
				// even if -1 were a key in slotMap.
				if (sunSlot < 0) {

					sunSlot = 0; // Doy un valor por omision

				} else if (fixedSlot != null) {

					// Cambia los slots arrojados por Sun
					LOG.debug(a$d$1.c(""), invokeLong16(sunSlot), fixedSlot);

					// Unboxes the mapped slot; for example a detected slot that is a key mapping
					// to 1 ends up as slot 1 in the text appended to the configuration.
					sunSlot = invokeLong17(fixedSlot);

				}

				// Al archivo de configuracion se agrega el slot detectado
				config = invokeString18(invokeStringBuilder19(invokeStringBuilder20(new StringBuilder(config), a$d$1.c("")), sunSlot));

			}

			// At this point config includes the appended slot when autoSelectSlot is on, so this
			// message shows the exact text handed to the provider.
			LOG.debug(a$d$1.c(""), config);

			// Cargar proveedor
			ByteArrayInputStream bais = new ByteArrayInputStream((byte[]) invokeObject21(config));

			// A configure argument starting with "--" is read by SunPKCS11 as inline configuration
			// content rather than a file name, which is why the text itself is passed and not
			// configFile's path.
			SunPKCS11 sunProvider = (SunPKCS11) new SunPKCS11().configure("--" + config);

			// The int returned by this call is discarded.
			invokeInt22(sunProvider);

			// Kept so logout() can end the session on this same provider instance.
			provider = sunProvider;

			// Almacen de claves/certificados
			keyStore = invokeKeyStore23(a$d$1.c(""));

			// Called with the key store, a null second argument and keyStorePassword, so the
			// password set before load() is the one used here.
			invokeVoid24(keyStore, null, keyStorePassword);

			// Obtiene el certificado
			List<String> aliases = listAliases();

			// With an alias already set, or with an empty alias list, no selection is made; in the
			// empty case alias stays null and the null-certificate check below is what stops the
			// load.
			if (alias == null && aliases.size() > 0) {

				alias = findAlias(aliases);

			}

			LOG.debug(a$d$1.c(""), alias);

			// Clave privada
			privateKey = (PrivateKey) invokeKey25(keyStore, alias, keyPassword);

			// True only on the first successful pass, because certificate is still null then;
			// reloads log the certificate at debug level instead of info.
			boolean isNew = certificate == null;

			certificate = (X509Certificate) invokeCertificate26(keyStore, alias);

			// IllegalArgumentException is a runtime exception, so it is not wrapped by the catch
			// below and reaches the caller as is.
			if (certificate == null) {

				throw new IllegalArgumentException(a$d$1.c(""));

			}

			// Logs a BigInteger taken from the certificate, rendered with radix 16.
			LOG.info(a$d$1.c(""), invokeString27(invokeBigInteger28(certificate), 16));

			if (isNew) {

				LOG.info(a$d$1.c(""), certificate);

			} else {

				LOG.debug(a$d$1.c(""), certificate);

			}

			// The cast requires the returned value to be an X509Certificate array; any other array
			// type fails with ClassCastException outside the wrapping catch.
			certificateChain = (X509Certificate[]) invokeObject29(keyStore, alias);

			// KeyManagers del token
			KeyManager[] keyManagers = new KeyManager[] { new a(this) };

			// Static-free instance flag; when false the key manager array is built but never
			// handed on.
			if (useKeyManagers) {

				invokeVoid30(keyManagers);

			}

			// Because the id is cached, this call computes it only if no earlier call did.
			certificateId = getCertificateId();

			LOG.debug(a$d$1.c(""));

		} catch (GeneralSecurityException | IOException ex) {

			// The catch matches the runtime type, so a GeneralSecurityException or IOException
			// raised inside any dynamically bound call is wrapped here as well; fields assigned
			// before the failing step keep their new values.
			LOG.debug(a$d$1.c(""));

			throw new IllegalStateException(ex);

		}

	}

	/**
	 * Verifica el token, recargandolo una vez si falla.
	 *
	 * @return true si el token responde normalmente, false en caso contrario.
	 */
	public final boolean verify() {

		// Passes true so one reload and one retry are allowed before reporting failure.
		return verify(true);

	}

	/**
	 * Verifica el acceso al token accediendo a la clave privada y actualiza el estado.
	 *
	 * @return true si el token responde normalmente, false en caso contrario.
	 */
	private synchronized boolean verify(boolean verify) {

		// Validaciones
		if (keyStore == null) {

			// keyStore is null until a load() reaches its key store step, so calling verify first
			// ends here rather than in the catch below.
			throw new IllegalStateException(a$d$1.c(""));

		}

		// The object from i.a() is touched only when b() disagrees with the outcome: setters run
		// on success only if b() is true and on failure only if b() is false, so repeated results
		// of the same kind leave it alone.
		i pkiStatus = i.a();

		String pkiSource = invokeString31(a$d$1.c(""), a$d$1.c(""));

		try {

			LOG.debug(a$d$1.c(""), alias);

			// Uses keyPassword, which may differ from the key store password after setKeyPassword.
			Key key = invokeKey32(keyStore, alias, keyPassword);

			// A null key counts as a failed check; the exception thrown here is caught by the
			// catch below like any token error.
			if (key == null) {

				throw new IllegalStateException(a$d$1.c(""));

			}

			// The return value is discarded; any exception the call raises lands in the catch
			// below and is handled as a token failure.
			key.getAlgorithm();

			// Si existia un error lo elimina
			if (pkiStatus.b()) {

				pkiStatus.a(false);

				pkiStatus.b(pkiSource);

			}

		} catch (Exception e) {

			// Catches every Exception, including the IllegalStateException thrown for a null key.
			LOG.error(a$d$1.c(""), e);

			// Short-circuit: reload() runs only when retries are still allowed. Trace: the first
			// check fails, reload succeeds, the retry fails; the retry records the error and
			// returns false, and this frame returns that value without recording again.
			if (verify && reload()) {

				// Se reintenta despues de recargar (false para que no intente recargar de nuevo)
				return verify(false);

			}

			// Registra el error si no estaba registrado
			if (!pkiStatus.b()) {

				// Reached when reload is not allowed or failed; the message stored comes from the
				// exception through the call site in cell 34.
				pkiStatus.a(true);
				pkiStatus.a(invokeString33(e));

				pkiStatus.b(pkiSource);

			}

			// The lock taken by this synchronized method is reentrant, so the nested retry and the
			// reload it follows run under the same lock.
			return false;

		}

		return true;

	}

	/**
	 * Reload the Java security provider, returns true on success.
	 */
	public final boolean reload() {

		// Only RuntimeException is caught; load() wraps its checked exceptions into
		// IllegalStateException, so those end as false, while Errors still propagate.
		try {

			// Runs before load() with a fixed argument; if it throws, load() is skipped and the
			// method returns false.
			invokeVoid34(a$d$1.c(""));

			// Reuses the current alias, passwords and configFile, so a reload opens the same
			// identity unless a setter changed them.
			load();

			return true;

		} catch (RuntimeException ex) {

			LOG.error(a$d$1.c(""), ex);

			return false;

		}

	}

	/**
	 * Null until a load() has set it.
	 */
	public final X509Certificate getCertificate() {

		return certificate;

	}

	/**
	 * Null until a load() has reached the chain step.
	 */
	public final X509Certificate[] getCertificateChain() {

		return certificateChain;

	}

	/**
	 * Requires a completed load(); the name comes from the Principal returned by the call site in
	 * cell 36.
	 */
	public final String getSubjectName() {

		return invokePrincipal35(certificate).getName();

	}

	/**
	 * Devuelve el identificador del certificado, calculado la primera vez que se pide.
	 *
	 * @return String
	 */
	public final String getCertificateId() {

		// Lazy and not synchronized, so two first callers may both compute it; the last assignment
		// is kept.
		if (certificateId == null) {

			String certRfc = c$b$a.e("");

			certificateId = es.zensavia.transport.util.a.a(certificate, certRfc);

		}

		return certificateId;

	}

	/**
	 * Devuelve el certificado en texto.
	 *
	 * @param doc no se usa
	 * @return String
	 * @throws TransformerException En caso de que haya error
	 * @throws ParserConfigurationException En caso de que haya error
	 */
	public final String getCertificateText(boolean doc) throws ParserConfigurationException, TransformerException {

		// The doc argument is ignored; true is always passed on.
		return es.zensavia.transport.util.a.a(certificate, true);

	}

	public final PrivateKey getPrivateKey() {

		// Null until load() succeeds; replaced on each reload.
		return privateKey;

	}

	public final void setKeyStorePassword(char[] password) {

		// Stores the caller's array itself, so later edits to that array are seen by the next
		// load(); keyPassword is not changed.
		keyStorePassword = password;

	}

	public final void setKeyPassword(char[] password) {

		// Used by both load() and verify() for reading the private key.
		keyPassword = password;

	}

	private List<String> listAliases() throws KeyStoreException {

		// Copies the enumeration into a list in the order the key store returns the aliases.
		Enumeration<String> enm = invokeEnumeration36(keyStore);

		List<String> list = new ArrayList<>();

		while (enm.hasMoreElements()) {

			list.add(enm.nextElement());

		}

		return list;

	}

	/**
	 * Alias del certificado seleccionado o null si no se encontro.
	 * 
	 * @return String alias seleccionado
	 */
	public final String getAlias() {

		// Still null before load() or when the key store held no aliases.
		return alias;

	}

	private String findAlias(List<String> aliases) throws KeyStoreException {

		// load() calls this only with a non-empty list, so this check guards direct callers.
		if (aliases.isEmpty()) {

			throw new IllegalStateException(a$d$1.c(""));

		}

		// Obtiene el certificado de cada alias
		X509Certificate[] certificates = new X509Certificate[aliases.size()];
		// Kept parallel to certificates: index i of both refers to the same alias.
		String[] array = new String[aliases.size()];

		for (int i = 0; i < aliases.size(); i++) {

			String alias = aliases.get(i);

			array[i] = alias;

			certificates[i] = (X509Certificate) invokeCertificate37(keyStore, alias);

		}

		// The returned alias array may differ from the input, so the certificates are fetched
		// again below to keep the two arrays aligned index by index.
		array = es.zensavia.transport.util.a.b(array, certificates);

		certificates = new X509Certificate[array.length];

		for (int i = 0; i < array.length; i++) {

			certificates[i] = (X509Certificate) invokeCertificate38(keyStore, array[i]);

		}

		// A null result means no alias was chosen and is turned into an IllegalStateException,
		// which load() does not wrap.
		String selectedAlias = es.zensavia.transport.util.a.a(array, certificates);

		if (selectedAlias == null) {

			throw new IllegalStateException(a$d$1.c(""));

		}

		return selectedAlias;

	}

	/**
	 * Establece el archivo de configuracion.
	 *
	 * @param configFile archivo de configuracion del proveedor
	 */
	public final void setConfigFile(java.io.File configFile) {

		// Takes effect at the next load(); the provider already loaded is not changed.
		this.configFile = configFile;

	}

	/**
	 * Setter.
	 *
	 * @param tokenName the tokenName to set
	 */
	public final void setTokenName(String tokenName) {

		// Must be set before load() or logout() to affect which PKCS11JNI constructor is used.
		this.tokenName = tokenName;

	}

	/**
	 * Cierra la sesion y el proveedor.
	 */
	public final void logout() {

		try {

			// A LoginException from closing the session is only logged, so the following steps
			// still run.
			try {

				// Cerrar la sesion en el token
				if (provider != null) {

					// provider is only ever set to the SunPKCS11 instance from load(), which is an
					// AuthProvider, so the cast holds.
					invokeVoid39((AuthProvider) provider);

				}

			} catch (LoginException ex) {

				LOG.info(a$d$1.c(""), ex);

			}

			// If this call throws, provider is not cleared, but the finally block still runs
			// closeSession.
			invokeVoid40(a$d$1.c(""));

			provider = null;

		} finally {

			// Both conditions are needed: static autoSelectSlot and a Windows host; elsewhere only
			// the provider session is closed.
			if (autoSelectSlot && SystemUtils.IS_OS_WINDOWS) {

				// Cerrar tambien las sesiones del driver del token
				closeSession();

			}

		}

	}

	/**
	 * Busca el slot del token configurado; devuelve -1 si no lo encuentra.
	 */
	private long findSlot() {

		// Called by load() only when autoSelectSlot and useSunPkcs11 are both set.
		LOG.debug(a$d$1.c(""));

		if (libraryPath == null) {

			// Thrown unwrapped to load(), because IllegalStateException is not in load()'s catch.
			throw new IllegalStateException(a$d$1.c(""));

		}

		// A true result here skips scanning and selects slot 0 straight away.
		if (invokeBoolean41(invokeString42(libraryPath), a$d$1.c(""))) {

			LOG.debug(a$d$1.c(""));

			return 0;

		}

		try {

			String name = a$d$1.c("");

			// Opens the module from libraryPath through the call site in cell 45; the returned
			// object is used for the slot list and token info calls below.
			Object pkcs11 = invokePKCS11_44(libraryPath, name, null, false);

			long[] allSlotList = (long[]) invokeObject43(pkcs11, true);

			// Returns the first slot whose token model passes the check, so with two matching
			// tokens the lower position in the returned list wins.
			for (long slot : allSlotList) {

				CK_TOKEN_INFO tokenInfo = invokeTokenInfo46(pkcs11, slot);
				String model = invokeString45(tokenInfo.model);

				LOG.info(a$d$1.c(""), invokeLong47(slot), model);

				// Slots with an empty model are skipped without calling the model check.
				if (!StringUtils.isEmpty(model)) {

					if (invokeBoolean48(model, a$d$1.c(""))) {

						return slot;

					}

				}

			}

		} catch (Exception ex) {

			// Any failure while scanning, including a ClassCastException from the long[] cast,
			// becomes an IllegalStateException.
			throw new IllegalStateException(a$d$1.c(""), ex);

		}

		// Reached when no slot matched; load() turns this into slot 0.
		return -1;

	}

	/**
	 * The JNI counterpart of findSlot; the int result is widened to long in load() and handled by
	 * the same negative check and map lookup.
	 */
	private int findSlotJni() {

		LOG.debug(a$d$1.c(""));

		if (libraryPath == null) {

			throw new IllegalStateException(a$d$1.c(""));

		}

		try {

			PKCS11JNI pkcs11;

			// Without a token name only the library path is given; with one, the constructor also
			// takes the value 1L.
			if (tokenName == null) {

				pkcs11 = new PKCS11JNI(libraryPath);

			} else {

				pkcs11 = new PKCS11JNI(tokenName, libraryPath, 1L);

			}

			return invokeInt49(pkcs11, a$d$1.c(""));

		} catch (Exception ex) {

			// All failures are wrapped, and load() lets this IllegalStateException through
			// unwrapped.
			throw new IllegalStateException(a$d$1.c(""), ex);

		}

	}

	/**
	 * Unlike findSlot, a null libraryPath is only logged, and every Exception below is logged too,
	 * so this method raises no Exception into logout's finally block.
	 */
	private void closeSession() {

		LOG.info(a$d$1.c(""));

		if (libraryPath == null) {

			LOG.error(a$d$1.c(""));

			return;

		}

		try {

			// Chooses the same backend as load() did, based on the static useSunPkcs11 flag at the
			// time of the call.
			if (useSunPkcs11) {

				LOG.info(a$d$1.c(""));

				// Same call shape as in findSlot but with null instead of a name and true as the
				// last argument.
				Object pkcs11 = invokePKCS11_51(libraryPath, null, null, true);

				invokeVoid50(pkcs11, null);

			} else {

				LOG.info(a$d$1.c(""));

				PKCS11JNI pkcs11;

				// Here the constructors take 0L, while findSlotJni passes 1L.
				if (tokenName == null) {

					pkcs11 = new PKCS11JNI(libraryPath, 0L);

				} else {

					pkcs11 = new PKCS11JNI(tokenName, libraryPath, 0L);

				}

				invokeVoid52(pkcs11);

			}

			LOG.info(a$d$1.c(""));

		} catch (Exception ex) {

			// Errors such as a cached LinkageError are not Exceptions and still propagate.
			LOG.error(a$d$1.c(""), ex);

		}

	}

	/**
	 * Verifica el ID del certificado.
	 *
	 * @param certificateId ID del certificado
	 * @return boolean true=el certificado corresponde
	 */
	public final boolean matchesCertificateId(String certificateId) {

		// Computes and caches the id if no earlier call did.
		String id = getCertificateId();

		LOG.debug(c$b$a.e(""), certificateId, id);

		// A null argument fails without calling the comparison; otherwise the call site in cell 54
		// decides.
		if (certificateId != null && invokeBoolean53(certificateId, id)) {

			return true;

		}

		LOG.warn(c$b$a.e(""));

		return false;

	}

	/**
	 * Resuelve los call sites dinamicos: descifra clase, nombre y descriptor del metodo destino.
	 */
	private static Object bootstrap(Object lookup, Object key, Object type, Object data) {
		// state is set to 2 before any work, so an exception followed by continue ends the loop
		// and leads to BootstrapMethodError instead of retrying.
		int state = 0;
		while (state == 0) {
			MethodHandle handle;
			try {
				state = 2;
				int v0 = 0;
				int v1 = 0;
				int v2 = 0;
				int v3 = 0;
				int[] keyWords = new int[4];
				int keyAttempt = 0;
				char[] keyChars;
				// First tries key as a char array; on ClassCastException keyAttempt is already 2,
				// so the next pass reads it as a String instead.
				while (true) {
					if (keyAttempt != 0) {
						keyChars = ((String) key).toCharArray();
						break;
					}
					try {
						keyAttempt = 2;
						keyChars = (char[]) key;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				// Packs character pairs into 32-bit words, second character high: characters 'A'
				// (0x41) and 'B' (0x42) give 0x00420041; the key needs at least eight characters
				// or the exception path is taken.
				keyWords[0] = keyChars[1] << 16 | keyChars[0];
				keyWords[1] = keyChars[3] << 16 | keyChars[2];
				keyWords[2] = keyChars[5] << 16 | keyChars[4];
				keyWords[3] = keyChars[7] << 16 | keyChars[6];
				int dataAttempt = 0;
				char[] chars;
				// Same fallback as for the key; a char array argument is changed in place, while a
				// String is copied by toCharArray.
				while (true) {
					if (dataAttempt != 0) {
						chars = ((String) data).toCharArray();
						break;
					}
					try {
						dataAttempt += 2;
						chars = (char[]) data;
					} catch (Exception e) {
						continue;
					}
					break;
				}
				int length = chars.length;
				// Every eight characters the four accumulators are mixed for 48 rounds with the
				// key words; they are never reset, so each block's mask depends on all earlier
				// blocks.
				for (int index = 0; index < length; index++) {
					if (index % 8 == 0) {
						for (int round = 0; round <= 47; round++) {
							int keyIndex = round % 4;
							v1 += v0 + (v0 << 6 ^ v0 >> 8) + (keyWords[keyIndex] + round);
							v0 += v1 + (v1 << 6 ^ v1 >> 8) + (keyWords[keyIndex] + round);
							v3 += v2 + (v2 << 6 ^ v2 >> 8) + (keyWords[keyIndex] + round);
							v2 += v3 + (v3 << 6 ^ v3 >> 8) + (keyWords[keyIndex] + round);
						}
					}
					// Positions 0 and 4 use bits 16 to 31 of v0, 1 and 5 the low 16 bits of v1, 2
					// and 6 bits 16 to 31 of v2, 3 and 7 the low 16 bits of v3.
					switch (index % 8) {
						case 0: chars[index] = (char) (chars[index] ^ v0 >> 16);break;
						case 1: chars[index] = (char) (chars[index] ^ v1);break;
						case 2: chars[index] = (char) (chars[index] ^ v2 >> 16);break;
						case 3: chars[index] = (char) (chars[index] ^ v3);break;
						case 4: chars[index] = (char) (chars[index] ^ v0 >> 16);break;
						case 5: chars[index] = (char) (chars[index] ^ v1);break;
						case 6: chars[index] = (char) (chars[index] ^ v2 >> 16);break;
						case 7: chars[index] = (char) (chars[index] ^ v3);break;
						default: break;
					}
				}
				// chars[1] holds the class name length n; the name occupies positions 2 to n+1.
				Class<?> owner = Class.forName(new String(chars, 2, chars[1]));
				MethodHandle found;
				// The value 184 selects findStatic; any other value selects findVirtual.
				switch(chars[0]) {
					case 184:
						// chars[n+2] holds the method name length m, the name starts at n+3, and
						// the descriptor runs from n+3+m to the end; with n=16 and m=4 the name is
						// at 19 to 22 and the descriptor starts at 23.
						found = ((MethodHandles.Lookup) lookup).findStatic(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), TokenManager.class.getClassLoader()));
						break;
					default:
						found = ((MethodHandles.Lookup) lookup).findVirtual(owner, new String(chars, chars[1] + 3, chars[chars[1] + 2]), MethodType.fromMethodDescriptorString(new String(chars, chars[1] + chars[chars[1] + 2] + 3, chars.length - (chars[1] + chars[chars[1] + 2] + 3)), TokenManager.class.getClassLoader()));
						break;
				}
				// Adapts the found handle to the call site's type; a type that cannot be adapted
				// throws and ends in BootstrapMethodError.
				handle = found.asType((MethodType) type);
			} catch (Exception ex) {
				continue;
			}
			return new ConstantCallSite(handle);
		}
		throw new BootstrapMethodError();
	}

	private static Object invokeObject0(Object arg0) {
		// Cell 0 is read first; only when it is empty is the call site built, so later calls reuse
		// the stored site or rethrow the stored error.
		Linkage linkage = Linkage.cells.get(0);
		if (linkage == null) {
			try {
				// The site arguments are the lookup, a name, the call type and a data string; the
				// name position is what bootstrap receives as its key parameter.
				linkage = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), ""), null);
			} catch (LinkageError linkageError) {
				// A failed binding is stored too, so every later call rethrows the same
				// LinkageError without trying again.
				linkage = Linkage.keep(0, null, linkageError);
			}
		}
		try {
			// invokeExact needs the target type to equal methodType1 exactly, which Linkage.site
			// checks before the site is stored.
			return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			// Exceptions from the target, checked ones included, are rethrown unchanged through
			// pass.
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodHandle bootstrapHandle() {
		// Cell 1 caches the handle used as the bootstrap for every call site in this class.
		Linkage linkage = Linkage.cells.get(1);
		if (linkage == null) {
			try {
				// Looks up a static method of this class with the type from methodType0, the same
				// shape bootstrap has.
				linkage = Linkage.keep(1, MethodHandles.lookup().findStatic(TokenManager.class, "", methodType0()), null);
			} catch (ReflectiveOperationException reflectiveError) {
				// Reflective failures are converted to a matching LinkageError and cached like
				// direct linkage failures.
				linkage = Linkage.keep(1, null, Linkage.failure(reflectiveError));
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(1, null, linkageError);
			}
		}
		return (MethodHandle) linkage.get();
	}

	private static MethodType methodType0() {
		// Four Object parameters and an Object result, matching bootstrap's declared signature.
		return MethodType.methodType(Object.class, Object.class, Object.class, Object.class, Object.class);
	}

	private static MethodType methodType1() {
		return MethodType.methodType(Object.class, Object.class);
	}

	/**
	 * Cell 2; the same cache-then-invoke pattern as invokeObject0, with no arguments and a
	 * TokenManager result.
	 */
	private static TokenManager invokeTokenManager1() {
		Linkage linkage = Linkage.cells.get(2);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType2(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(2, null, linkageError);
			}
		}
		try {
			return (TokenManager) ((CallSite) linkage.get()).getTarget().invokeExact();
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType2() {
		return MethodType.methodType(TokenManager.class);
	}

	/**
	 * Cells 3 to 10 serve the eight slotMap constants in load(); each has its own cell although
	 * all share the type from methodType3.
	 */
	private static Long invokeLong2(long arg0) {
		Linkage linkage = Linkage.cells.get(3);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(3, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType3() {
		return MethodType.methodType(Long.class, long.class);
	}

	private static Long invokeLong3(long arg0) {
		Linkage linkage = Linkage.cells.get(4);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(4, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong4(long arg0) {
		Linkage linkage = Linkage.cells.get(5);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(5, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong5(long arg0) {
		Linkage linkage = Linkage.cells.get(6);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(6, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong6(long arg0) {
		Linkage linkage = Linkage.cells.get(7);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(7, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong7(long arg0) {
		Linkage linkage = Linkage.cells.get(8);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(8, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong8(long arg0) {
		Linkage linkage = Linkage.cells.get(9);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(9, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong9(long arg0) {
		Linkage linkage = Linkage.cells.get(10);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(10, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 11; reached from load() with configFile to produce the path text that is logged.
	 */
	private static String invokeString10(Object arg0) {
		Linkage linkage = Linkage.cells.get(11);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(11, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType4() {
		return MethodType.methodType(String.class, Object.class);
	}

	private static boolean invokeBoolean11(Object arg0) {
		Linkage linkage = Linkage.cells.get(12);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType5(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(12, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType5() {
		return MethodType.methodType(boolean.class, Object.class);
	}

	private static Matcher invokeMatcher12(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(13);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType6(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(13, null, linkageError);
			}
		}
		try {
			return (Matcher) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType6() {
		return MethodType.methodType(Matcher.class, Object.class, Object.class);
	}

	private static Pattern invokePattern13(Object arg0) {
		Linkage linkage = Linkage.cells.get(14);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType7(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(14, null, linkageError);
			}
		}
		try {
			return (Pattern) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType7() {
		return MethodType.methodType(Pattern.class, Object.class);
	}

	private static String invokeString14(Object arg0, int arg1) {
		Linkage linkage = Linkage.cells.get(15);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(15, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType8() {
		return MethodType.methodType(String.class, Object.class, int.class);
	}

	private static Long invokeLong15(long arg0) {
		Linkage linkage = Linkage.cells.get(16);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(16, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Long invokeLong16(long arg0) {
		Linkage linkage = Linkage.cells.get(17);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(17, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 18 takes an Object and returns a primitive long; load() passes the boxed value from
	 * slotMap here.
	 */
	private static long invokeLong17(Object arg0) {
		Linkage linkage = Linkage.cells.get(18);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType9(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(18, null, linkageError);
			}
		}
		try {
			return (long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType9() {
		return MethodType.methodType(long.class, Object.class);
	}

	private static String invokeString18(Object arg0) {
		Linkage linkage = Linkage.cells.get(19);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(19, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 20 takes the builder and the slot number as a primitive long, so no boxing happens on
	 * this path.
	 */
	private static StringBuilder invokeStringBuilder19(Object arg0, long arg1) {
		Linkage linkage = Linkage.cells.get(20);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType10(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(20, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType10() {
		return MethodType.methodType(StringBuilder.class, Object.class, long.class);
	}

	private static StringBuilder invokeStringBuilder20(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(21);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType11(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(21, null, linkageError);
			}
		}
		try {
			return (StringBuilder) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType11() {
		return MethodType.methodType(StringBuilder.class, Object.class, Object.class);
	}

	private static Object invokeObject21(Object arg0) {
		Linkage linkage = Linkage.cells.get(22);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType1(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(22, null, linkageError);
			}
		}
		try {
			return ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 23 returns an int that load() discards.
	 */
	private static int invokeInt22(Object arg0) {
		Linkage linkage = Linkage.cells.get(23);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType12(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(23, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType12() {
		return MethodType.methodType(int.class, Object.class);
	}

	private static KeyStore invokeKeyStore23(Object arg0) {
		Linkage linkage = Linkage.cells.get(24);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType13(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(24, null, linkageError);
			}
		}
		try {
			return (KeyStore) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType13() {
		return MethodType.methodType(KeyStore.class, Object.class);
	}

	/**
	 * Cell 25 accepts the null second argument that load() passes.
	 */
	private static void invokeVoid24(Object arg0, Object arg1, char[] arg2) {
		Linkage linkage = Linkage.cells.get(25);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType14(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(25, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType14() {
		return MethodType.methodType(void.class, Object.class, Object.class, char[].class);
	}

	private static Key invokeKey25(Object arg0, Object arg1, char[] arg2) {
		Linkage linkage = Linkage.cells.get(26);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType15(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(26, null, linkageError);
			}
		}
		try {
			return (Key) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType15() {
		return MethodType.methodType(Key.class, Object.class, Object.class, char[].class);
	}

	private static Certificate invokeCertificate26(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(27);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(27, null, linkageError);
			}
		}
		try {
			return (Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType16() {
		return MethodType.methodType(Certificate.class, Object.class, Object.class);
	}

	private static String invokeString27(Object arg0, int arg1) {
		Linkage linkage = Linkage.cells.get(28);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType8(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(28, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static BigInteger invokeBigInteger28(Object arg0) {
		Linkage linkage = Linkage.cells.get(29);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType17(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(29, null, linkageError);
			}
		}
		try {
			return (BigInteger) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType17() {
		return MethodType.methodType(BigInteger.class, Object.class);
	}

	private static Object invokeObject29(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(30);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType18(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(30, null, linkageError);
			}
		}
		try {
			return ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType18() {
		return MethodType.methodType(Object.class, Object.class, Object.class);
	}

	private static void invokeVoid30(KeyManager[] arg0) {
		Linkage linkage = Linkage.cells.get(31);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType19(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(31, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType19() {
		return MethodType.methodType(void.class, KeyManager[].class);
	}

	private static String invokeString31(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(32);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType20(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(32, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType20() {
		return MethodType.methodType(String.class, Object.class, Object.class);
	}

	/**
	 * Cell 33 has the same type as cell 26 but is a separate site, used by verify() instead of
	 * load().
	 */
	private static Key invokeKey32(Object arg0, Object arg1, char[] arg2) {
		Linkage linkage = Linkage.cells.get(33);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType15(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(33, null, linkageError);
			}
		}
		try {
			return (Key) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static String invokeString33(Object arg0) {
		Linkage linkage = Linkage.cells.get(34);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(34, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static void invokeVoid34(Object arg0) {
		Linkage linkage = Linkage.cells.get(35);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType21(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(35, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType21() {
		return MethodType.methodType(void.class, Object.class);
	}

	private static Principal invokePrincipal35(Object arg0) {
		Linkage linkage = Linkage.cells.get(36);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType22(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(36, null, linkageError);
			}
		}
		try {
			return (Principal) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType22() {
		return MethodType.methodType(Principal.class, Object.class);
	}

	private static Enumeration invokeEnumeration36(Object arg0) {
		Linkage linkage = Linkage.cells.get(37);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType23(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(37, null, linkageError);
			}
		}
		try {
			return (Enumeration) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType23() {
		return MethodType.methodType(Enumeration.class, Object.class);
	}

	private static Certificate invokeCertificate37(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(38);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(38, null, linkageError);
			}
		}
		try {
			return (Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Certificate invokeCertificate38(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(39);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType16(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(39, null, linkageError);
			}
		}
		try {
			return (Certificate) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * The throws clause lets logout() catch LoginException; pass rethrows whatever the target
	 * raises, so the exception arrives unchanged.
	 */
	private static void invokeVoid39(Object arg0) throws LoginException {
		Linkage linkage = Linkage.cells.get(40);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType21(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(40, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 41 is used by logout() after the session step, before provider is cleared.
	 */
	private static void invokeVoid40(Object arg0) {
		Linkage linkage = Linkage.cells.get(41);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType21(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(41, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static boolean invokeBoolean41(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(42);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType24(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(42, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType24() {
		return MethodType.methodType(boolean.class, Object.class, Object.class);
	}

	private static String invokeString42(Object arg0) {
		Linkage linkage = Linkage.cells.get(43);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType4(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(43, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static Object invokeObject43(Object arg0, boolean arg1) {
		Linkage linkage = Linkage.cells.get(44);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType25(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(44, null, linkageError);
			}
		}
		try {
			return ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType25() {
		return MethodType.methodType(Object.class, Object.class, boolean.class);
	}

	/**
	 * Cell 45 is used by findSlot; closeSession uses cell 52 with the same type, so the two sites
	 * are bound separately.
	 */
	private static PKCS11 invokePKCS11_44(Object arg0, Object arg1, Object arg2, boolean arg3) {
		Linkage linkage = Linkage.cells.get(45);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType26(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(45, null, linkageError);
			}
		}
		try {
			return (PKCS11) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType26() {
		return MethodType.methodType(PKCS11.class, Object.class, Object.class, Object.class, boolean.class);
	}

	private static String invokeString45(char[] arg0) {
		Linkage linkage = Linkage.cells.get(46);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(46, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType27(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(46, null, linkageError);
			}
		}
		try {
			return (String) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType27() {
		return MethodType.methodType(String.class, char[].class);
	}

	private static CK_TOKEN_INFO invokeTokenInfo46(Object arg0, long arg1) {
		Linkage linkage = Linkage.cells.get(47);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(47, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType28(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(47, null, linkageError);
			}
		}
		try {
			return (CK_TOKEN_INFO) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType28() {
		return MethodType.methodType(CK_TOKEN_INFO.class, Object.class, long.class);
	}

	private static Long invokeLong47(long arg0) {
		Linkage linkage = Linkage.cells.get(48);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(48, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType3(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(48, null, linkageError);
			}
		}
		try {
			return (Long) ((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static boolean invokeBoolean48(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(49);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(49, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType24(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(49, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 50 returns the int slot that findSlotJni hands back to load().
	 */
	private static int invokeInt49(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(50);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(50, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType29(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(50, null, linkageError);
			}
		}
		try {
			return (int) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType29() {
		return MethodType.methodType(int.class, Object.class, Object.class);
	}

	private static void invokeVoid50(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(51);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(51, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType30(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(51, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static MethodType methodType30() {
		return MethodType.methodType(void.class, Object.class, Object.class);
	}

	/**
	 * Cell 52, bound on first use from closeSession on the Sun path.
	 */
	private static PKCS11 invokePKCS11_51(Object arg0, Object arg1, Object arg2, boolean arg3) {
		Linkage linkage = Linkage.cells.get(52);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(52, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType26(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(52, null, linkageError);
			}
		}
		try {
			return (PKCS11) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1, arg2, arg3);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static void invokeVoid52(Object arg0) {
		Linkage linkage = Linkage.cells.get(53);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(53, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType21(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(53, null, linkageError);
			}
		}
		try {
			((CallSite) linkage.get()).getTarget().invokeExact(arg0);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	/**
	 * Cell 54 is the last cell; the array size of 55 covers indices 0 to 54, each used by exactly
	 * one method here.
	 */
	private static boolean invokeBoolean53(Object arg0, Object arg1) {
		Linkage linkage = Linkage.cells.get(54);
		if (linkage == null) {
			try {
				linkage = Linkage.keep(54, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", methodType24(), ""), null);
			} catch (LinkageError linkageError) {
				linkage = Linkage.keep(54, null, linkageError);
			}
		}
		try {
			return (boolean) ((CallSite) linkage.get()).getTarget().invokeExact(arg0, arg1);
		} catch (Throwable throwable) {
			throw Linkage.<RuntimeException>pass(throwable);
		}
	}

	private static final class Linkage {

		/**
		 * Holds the bound object when error is null; when error is set, value is null and never
		 * returned.
		 */
		final Object value;

		final LinkageError error;

		/**
		 * Shared by all call sites of the class; adding a new site needs a new index and a larger
		 * array.
		 */
		static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(55);

		Linkage(Object value, LinkageError error) {
			this.value = value;
			this.error = error;
		}

		static Linkage keep(int cell, Object value, LinkageError error) {
			// Only the first stored Linkage for a cell is kept; when two threads bind the same
			// cell at once, both get the winner's Linkage.
			cells.compareAndSet(cell, null, new Linkage(value, error));
			return cells.get(cell);
		}

		Object get() {
			// Rethrows the same stored error instance on each call.
			if (error != null) {
				throw error;
			}
			return value;
		}

		static Object site(MethodHandle bootstrap, Object... arguments) {
			Object site;
			try {
				// arguments are the lookup, name, type and data in that order, which is why the
				// type is read from index 2 below.
				site = bootstrap.invokeWithArguments(arguments);
				if (site instanceof CallSite) {
					MethodHandle target = ((CallSite) site).getTarget();
					// Requires the target type to equal the requested type exactly, so the
					// caller's invokeExact cannot fail on type mismatch.
					if (!target.type().equals(arguments[2])) {
						throw new WrongMethodTypeException();
					}
				} else {
					throw new ClassCastException();
				}
			} catch (Error e) {
				// Errors, including BootstrapMethodError from bootstrap itself, pass through
				// unwrapped; any other Throwable is wrapped.
				throw e;
			} catch (Throwable e) {
				throw new BootstrapMethodError(e);
			}
			return site;
		}

		static Object constant(MethodHandle bootstrap, Object... arguments) {
			try {
				MethodType type = bootstrap.type();
				if (type.parameterCount() < 2 || type.parameterType(0) != MethodHandles.Lookup.class) {
					throw new BootstrapMethodError();
				}
				return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
			} catch (Error error) {
				throw error;
			} catch (Throwable throwable) {
				throw new BootstrapMethodError(throwable);
			}
		}

		static LinkageError failure(ReflectiveOperationException reflectiveError) {
			// An existing LinkageError cause is returned as is, without wrapping.
			if (reflectiveError.getCause() instanceof LinkageError) {
				return (LinkageError) reflectiveError.getCause();
			}
			// The default is replaced by a more specific error when the type matches; for example
			// a NoSuchMethodException without a cause becomes a NoSuchMethodError whose cause is
			// that exception.
			LinkageError linkageError = new IncompatibleClassChangeError(reflectiveError.getMessage());
			if (reflectiveError instanceof IllegalAccessException) {
				linkageError = new IllegalAccessError(reflectiveError.getMessage());
			}
			if (reflectiveError instanceof NoSuchMethodException) {
				linkageError = new NoSuchMethodError(reflectiveError.getMessage());
			}
			if (reflectiveError instanceof NoSuchFieldException) {
				linkageError = new NoSuchFieldError(reflectiveError.getMessage());
			}
			linkageError.initCause(reflectiveError.getCause() == null ? reflectiveError : reflectiveError.getCause());
			return linkageError;
		}

		/**
		 * The unchecked cast to T is erased, so any Throwable, checked or not, is thrown without
		 * being declared; the RuntimeException return type only lets callers write throw, and the
		 * method never returns.
		 */
		static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
			throw (T) throwable;
		}
	}

}
