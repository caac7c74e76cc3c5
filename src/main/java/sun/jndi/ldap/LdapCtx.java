package sun.jndi.ldap;

import java.naming.AuthenticationException;
import java.naming.AuthenticationNotSupportedException;
import java.naming.BindingEnumeration;
import java.naming.CompositeName;
import java.naming.Context;
import java.naming.InvalidNameException;
import java.naming.LinkException;
import java.naming.LinkLoopException;
import java.naming.MalformedLinkException;
import java.naming.Name;
import java.naming.NameAlreadyBoundException;
import java.naming.NameClassEnumeration;
import java.naming.NameNotFoundException;
import java.naming.NameParser;
import java.naming.NamingException;
import java.naming.NoPermissionException;
import java.naming.OperationNotSupportedException;
import java.naming.PartialResultException;
import java.naming.ServiceUnavailableException;
import java.naming.directory.Attribute;
import java.naming.directory.AttributeEnumeration;
import java.naming.directory.AttributeInUseException;
import java.naming.directory.AttributeSet;
import java.naming.directory.DSContext;
import java.naming.directory.InvalidAttributeIdentifierException;
import java.naming.directory.InvalidAttributeValueException;
import java.naming.directory.InvalidSearchConstraintsException;
import java.naming.directory.InvalidSearchFilterException;
import java.naming.directory.ModificationEnumeration;
import java.naming.directory.ModificationItem;
import java.naming.directory.NoSuchAttributeException;
import java.naming.directory.SearchConstraints;
import java.naming.directory.SearchEnumeration;
import java.naming.directory.SearchTimeLimitExceededException;
import java.net.ProtocolException;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;

public class LdapCtx implements DSContext {

	/**
	 * One parser is shared by all contexts, and getNameParser returns it whatever name is passed.
	 */
	static NameParser parser = new LdapNameParser();

	static public int defaultPort = 389;
	static public int defaultSSLPort = 636;
	static public String defaultHost = "localhost";

	private int port_number;
	private String hostname;
	private boolean debug = true;
	private String passwd;
	private String user;
	private LdapClient clnt;
	private String className;
	private String currentDN = "";
	private Properties envprops;
	private boolean followReferrals = true;
	private static final String POLICIES_PROPERTY = "jndi.ldap.policies";
	private Properties policies;

	/*
	 * Returns the fully qualified DN for <code> name </code> relative to this
	 * context's name.
	 */

	private String fullyQualifiedName(String name) {
		// Names are relative to currentDN, and DNs list the leaf first, so name goes in front.
		// Example: "cn=a" under "o=top" gives "cn=a,o=top". A null or empty name yields currentDN.
		// A null or empty currentDN returns name unchanged, even when name is null.
		return (currentDN == null || currentDN.equals("")) ? name
				: (name == null || name.equals("")) ? currentDN
						: name + "," + currentDN;
	}

	/**
	 * Creates an LDAP context and connects it to the LDAP server.
	 * 
	 * @param name
	 *            The name of this context. If it is a subcontext, then name is
	 *            the fully qualified path name.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public LdapCtx(String name) throws NamingException {
		this(name, defaultHost, defaultPort);
	}

	/**
	 * Creates an LDAP context and connects it to host on the default port.
	 * 
	 * @param name
	 *            The name of this context. If it is a subcontext, then name is
	 *            the fully qualified path name.
	 * 
	 * @param host
	 *            The host name of the LDAP server.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */

	public LdapCtx(String name, String host) throws NamingException {
		this(name, host, defaultPort);
	}

	/**
	 * Creates an LDAP context and connects it to hostname on port port_number.
	 * 
	 * @param name
	 *            The name of this context. If it is a subcontext, then name
	 *            shall be the fully qualified path name.
	 * 
	 * @param host
	 *            The host name of the LDAP server.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 * @param port_number
	 *            The port number of the host to whom you want to establish a
	 *            connection. If port_number == 0, then the default port is
	 *            used.
	 */

	public LdapCtx(String name, String host, int port_number)
			throws NamingException {
		this.hostname = host;
		this.port_number = port_number;
		this.currentDN = name;
		// envprops is still null in this constructor, so only the system property can supply
		// policies.
		setPolicies(true); // check both application and system policies
		connect();
	}

	/**
	 * Creates an LDAP context and connects to the LDAP server with the given
	 * user and password.
	 * 
	 * @param name
	 *            The name of this context. If it is a subcontext, then name is
	 *            the fully qualified path name.
	 * 
	 * @param host
	 *            The host name of the LDAP server.
	 * 
	 * @param port_number
	 *            The port number of the host to whom you want to establish a
	 *            connection. If port_number = 0, then the default port is used.
	 * 
	 * @param user
	 *            The LDAP user.
	 * 
	 * @param password
	 *            The password of the LDAP user.
	 * 
	 * @param props
	 *            This contains the environment properties.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 */

	public LdapCtx(String name, String host, int port_number, String user,
			String password, Properties props) throws NamingException {

		this.hostname = host;
		this.port_number = port_number;
		this.user = user;
		this.passwd = password;
		this.currentDN = name;
		this.envprops = props;
		if (envprops != null) {
			// Only the exact string "false" turns referral following off. Any other value, or no
			// property, keeps it on.
			if ("false".equals(envprops.getProperty(
					"jndi.service.followReferrals", "true")))
				this.followReferrals = false;
		}
		// envprops is assigned before this call, so the environment property takes precedence over
		// the system property.
		setPolicies(true); // check both application and system policies
		connect();
	}

	/*
	 * Creates an LDAP context with the same bindings as the parent LDAP
	 * context.
	 * 
	 * @param ctx The parent context
	 * 
	 * @param name The name( fully qualified DN) of this new context
	 * 
	 * @param className The class name of this new context
	 */

	public LdapCtx(LdapCtx ctx, String name, String className) {
		this.hostname = ctx.hostname;
		this.port_number = ctx.port_number;
		this.user = ctx.user;
		this.passwd = ctx.passwd;
		this.currentDN = name;
		this.clnt = ctx.clnt;
		this.className = className;
		this.envprops = ctx.envprops;
		if (envprops != null) {
			if ("false".equals(envprops.getProperty(
					"jndi.service.followReferrals", "true")))
				this.followReferrals = false;
		}
		this.policies = ctx.policies;

	}

	protected void finalize() {
	}

	private void connect() throws NamingException {
		try {
			// A null host falls back to defaultHost, and port 0 falls back to defaultPort.
			clnt = new LdapClient((hostname != null ? hostname : defaultHost),
					(port_number != 0 ? port_number : defaultPort), user,
					passwd);

		} catch (Exception e) {
			System.err.println("Error: client connection failed!");

			// Every failure, checked or not, is reported as a NamingException with the original
			// exception as root cause.
			NamingException ne = new NamingException();
			ne.setRootCause(e);
			throw ne;
		}
	}

	/**
	 * Retrieves the named object. The LDAP attribute objectClass is used to
	 * determine the class type with which the object is returned as. If the
	 * entry has no objectClass attribute, null is returned.
	 * 
	 * @param name
	 *            the name of the object to look up
	 * 
	 * @return the object bound to name
	 * 
	 * @exception NamingException
	 *                a naming exception is encountered
	 */
	public Object lookup(String name) throws NamingException {
		name = mapPolicies(name);
		String[] attrIDs = new String[1];
		attrIDs[0] = "objectClass";

		// Only objectClass is fetched because it alone decides the type of the returned object.
		SearchConstraints cons = new SearchConstraints();
		// base object scope
		cons.setSearchScope(0);
		cons.setReturningAttributes(attrIDs);

		LdapResult answer = doSearch(name, "(objectClass=*)", cons);

		try {

			// Exactly one entry is required. Zero or several entries with status 0 still go to
			// processReturnCode, which then throws a plain NamingException.
			if (answer.status != 0
					|| answer.entries == null || answer.entries.size() != 1) {
				processReturnCode(answer, name);

			}
		} catch (LdapReferralException e) {
			// When referrals are not followed, the LdapReferralException reaches the caller
			// unchanged. Otherwise the already mapped name is retried on the referral context.
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			return refCtx.lookup(name);
		}

		AttributeEnumeration attrs = ((LdapEntry) answer.entries.elementAt(0)).attributes
				.getAttributes();
		while (attrs.hasMoreElements()) {

			Attribute attr = attrs.next();

			if (attr.getAttributeId().equalsIgnoreCase("objectClass")) {
				// get the object type from its object classes
				return LdapCtxFactory.getObjectInstance(this,
						fullyQualifiedName(name), attr.getValues());

			} else {
				continue;
			}
		}

		// Reached when the entry has no objectClass attribute.
		return null;

	}

	/**
	 * Retrieves the named object; same as lookup(String).
	 * 
	 * @param name
	 *            the name of the object to look up
	 * @return the object bound to name
	 * @exception NamingException
	 *                if a naming exception is encountered
	 */
	public Object lookup(Name name) throws NamingException {
		return lookup(name.toString());
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @param obj
	 *            ignored
	 * @exception NamingException
	 *                - this method is not supported.
	 */
	public void bind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException(new CompositeName(currentDN),
				this, name, "");
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @param obj
	 *            ignored
	 * @exception NamingException
	 *                - this method is not supported.
	 */
	public void rebind(Name name, Object obj) throws NamingException {
		throw new OperationNotSupportedException(new CompositeName(currentDN),
				this, name, "");
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @param obj
	 *            ignored
	 * @exception NamingException
	 *                - this method is not supported.
	 */

	public void bind(String name, Object obj) throws NamingException {
		bind(new CompositeName(name), obj);
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @param obj
	 *            ignored
	 * @exception NamingException
	 *                - this method is not supported.
	 */
	public void rebind(String name, Object obj) throws NamingException {
		rebind(new CompositeName(name), obj);
	}

	/**
	 * Unbinds the named object by deleting its entry.
	 * 
	 * @param name
	 *            The name of object to remove
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public void unbind(String name) throws NamingException {
		name = mapPolicies(name);
		try {
			LdapResult answer = clnt.delete(fullyQualifiedName(name));
			if (answer.status != 0) {

				processReturnCode(answer, name);
			}

		} catch (LdapReferralException e) {

			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.unbind(name);
			return;
		} catch (NamingException e) {
			// Rethrown as it is, so the generic catch below does not wrap typed exceptions from
			// processReturnCode. The referral catch must stay above this one because
			// LdapReferralException is itself a NamingException.
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;

		}

	}

	/**
	 * Unbinds the named object by deleting its entry.
	 * 
	 * @param name
	 *            The name of object to remove
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public void unbind(Name name) throws NamingException {
		unbind(name.toString());

	}

	/**
	 * Renames the object from its old name to its new name. Only the last
	 * component of the new name is used as the new RDN.
	 * 
	 * @param oldName
	 *            The old name of the object to rename
	 * 
	 * @param newName
	 *            The new name of the object to rename
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public void rename(String oldName, String newName) throws NamingException {

		oldName = mapPolicies(oldName);
		newName = mapPolicies(newName);
		try {

			Name newParsed = parser.parse(newName);
			// Only the last component of newName is sent as the new RDN, so the entry keeps its
			// parent.
			String newRdn = newParsed.getComponent(newParsed
					.getComponentCount() - 1);

			LdapResult answer = clnt
					.modrdn(fullyQualifiedName(oldName), newRdn, false);
			if (answer.status != 0) {

				processReturnCode(answer, oldName);
			}

		} catch (LdapReferralException e) {

			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.rename(oldName, newName);
			return;
		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this, new CompositeName(
							oldName));
			ne.setRootCause(e);
			throw ne;

		}

	}

	/**
	 * Renames the object from its old name to its new name. Only the last
	 * component of the new name is used as the new RDN.
	 * 
	 * @param oldName
	 *            The old name of the object to rename
	 * 
	 * @param newName
	 *            The new name of the object to rename
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */

	public void rename(Name oldName, Name newName) throws NamingException {
		rename(oldName.toString(), newName.toString());

	}

	/*
	 * Given the result returned by the LDAP server and the name of the
	 * object operating on, throws the appropriate exception
	 * 
	 * @param answer The result from the LDAP server
	 * 
	 * @param name The name of the object operating on
	 */

	protected void processReturnCode(LdapResult answer, String name)
			throws NamingException {

		processReturnCode(answer, new CompositeName(currentDN), this,
				new CompositeName(name), envprops, fullyQualifiedName(name));
	}

	/**
	 * Always throws, even for status 0. Callers invoke it only on a failed status or when the
	 * entry count is not what they need. In those cases a successful search with the wrong number
	 * of entries ends as a plain NamingException. outMsg stays null except for unknown codes,
	 * which get "Unknown return code ( n)". The referral exceptions also carry env and dn, from
	 * which callers obtain the referral context.
	 */
	protected static void processReturnCode(LdapResult answer,
			Name resultName, Object resultObj, Name attrName, Properties env,
			String dn) throws NamingException {

		String outMsg = null;

		NamingException outEx;

		switch (answer.status) {
		case 0:
		case 5:
		case 6:
		case 35:

			outEx = new NamingException(resultName, resultObj, attrName,
					outMsg);
			break;

		case 1:
		case 65:
		case 69:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 2:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);

			outEx.setRootCause(new ProtocolException());
			break;

		case 3:

			outEx = new SearchTimeLimitExceededException(resultName,
					resultObj, attrName, outMsg);
			break;

		case 4:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 7:

			outEx = new AuthenticationNotSupportedException(resultName,
					resultObj, attrName, outMsg);
			break;

		case 8:

			outEx = new AuthenticationException(resultName, resultObj, attrName,
					outMsg);

			break;

		// With a non-empty error message, code 9 is treated as a referral whose URLs sit on the
		// lines after the first. This overwrites answer.referrals. With no message, it becomes a
		// PartialResultException that carries no name or context.
		case 9:
			// referral URLs may be carried in the error message
			if (answer.errorMessage != null && !answer.errorMessage.equals("")) {
				answer.referrals = extractURLs(answer.errorMessage);
				LdapReferralException refEx = new LdapReferralException(
						resultName, resultObj, attrName, outMsg, env, dn);
				refEx.setReferralInfo(answer.referrals);
				outEx = refEx;
				break;
			}
			outEx = new PartialResultException(outMsg);
			break;

		case 10: {
			LdapReferralException refEx = new LdapReferralException(
					resultName, resultObj, attrName, outMsg, env, dn);
			refEx.setReferralInfo(answer.referrals);
			outEx = refEx;
			break;
		}

		case 16:

			outEx = new NoSuchAttributeException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 17:

			outEx = new InvalidAttributeIdentifierException(resultName,
					resultObj, attrName, outMsg);
			break;

		case 18:

			outEx = new InvalidSearchFilterException(outMsg);
			break;

		case 19:

			outEx = new InvalidSearchConstraintsException(outMsg);

			break;

		case 20:

			outEx = new AttributeInUseException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 21:

			outEx = new InvalidAttributeValueException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 32:

			outEx = new NameNotFoundException(resultName, resultObj, attrName,
					outMsg);
			break;

		case 33:

			outEx = new MalformedLinkException(resultName, resultObj, attrName,
					outMsg);
			break;

		case 34:
			// Codes 34 and 64 report only the string form of the name operated on, without
			// resultName or resultObj.
			outEx = new InvalidNameException(attrName.toString(), outMsg);
			break;

		case 36:

			outEx = new LinkException(resultName, resultObj, attrName, outMsg);
			break;

		case 48:
			outEx = new AuthenticationException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 49:

			outEx = new AuthenticationException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 50:

			outEx = new NoPermissionException(resultName, resultObj, attrName,
					outMsg);
			break;

		case 51:
			outEx = new ServiceUnavailableException(resultName, resultObj,
					attrName, outMsg);

			break;

		case 52:
			outEx = new ServiceUnavailableException(resultName, resultObj,
					attrName, outMsg);

			break;

		case 53:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 54:

			outEx = new LinkLoopException(resultName, resultObj, attrName,
					outMsg);
			break;

		case 64:

			outEx = new InvalidNameException(attrName.toString(), outMsg);
			break;

		case 66:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 67:

			outEx = new OperationNotSupportedException(resultName, resultObj,
					attrName, outMsg);

			break;

		case 68:

			outEx = new NameAlreadyBoundException(resultName, resultObj,
					attrName, outMsg);
			break;

		case 80:
			outEx = new NamingException(resultName, resultObj, attrName, outMsg);
			break;

		default:
			outMsg = "Unknown return code ( " + answer.status + ")";
			outEx = new NamingException(resultName, resultObj, attrName, outMsg);
			break;

		}

		throw outEx;

	}

	/**
	 * Lists the contents of the named context.
	 * <p>
	 * The contents are the names of the bound objects in this context together
	 * with information about the class of object to which they are bound. The
	 * objectClass attribute of each child entry is requested from the LDAP
	 * server for this.
	 * </p>
	 * 
	 * @param name
	 *            The name of the context to be listed.
	 * 
	 * @return An enumeration of names of objects in this context.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 */
	public NameClassEnumeration list(String name) throws NamingException {
		name = mapPolicies(name);
		LdapResult answer = null;
		String[] attrIds = new String[1];
		attrIds[0] = "objectClass";

		SearchConstraints cons = new SearchConstraints();
		cons.setReturningAttributes(attrIds);

		try {
			answer = doSearch(name, "(objectClass=*)", cons);

			// Status 0 with an empty entry list is a valid empty listing; only a null list counts
			// as failure. No scope is set, so the SearchConstraints default applies.
			if (answer.status != 0
					|| answer.entries == null) {

				processReturnCode(answer, name);
			}

			return new LdapNameClassEnumerationImpl(answer, currentDN, this,
					name);
		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			return refCtx.list(name);
		}

	}

	/**
	 * Lists the contents of the named context.
	 * <p>
	 * The contents are the names of the bound objects in this context together
	 * with information about the class of object to which they are bound.
	 * </p>
	 * 
	 * @param name
	 *            The name of the context to be listed.
	 * 
	 * @return An enumeration of names of objects in this context.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 */
	public NameClassEnumeration list(Name name) throws NamingException {

		return list(name.toString());
	}

	/**
	 * Lists the bindings of the named context.
	 * <p>
	 * The objectClass attribute of each child entry is requested from the LDAP
	 * server to build the bindings.
	 * </p>
	 * 
	 * @param name
	 *            The name of the context to be listed.
	 * 
	 * @return An enumeration of bindings in this context.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 */
	public BindingEnumeration listBindings(String name) throws NamingException {

		name = mapPolicies(name);
		LdapResult answer;

		String[] attrIds = new String[1];
		attrIds[0] = "objectClass";

		SearchConstraints cons = new SearchConstraints();
		cons.setReturningAttributes(attrIds);

		try {
			answer = doSearch(name, "(objectClass=*)", cons);

			if (answer.status != 0
					|| answer.entries == null) {

				processReturnCode(answer, name);
			}

			return new LdapBindingEnumerationImpl(this, answer, currentDN,
					this, name);
		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			return refCtx.listBindings(name);
		}

	}

	/**
	 * Lists the bindings of the named context.
	 * 
	 * @param name
	 *            The name of the context to be listed.
	 * 
	 * @return An enumeration of bindings in this context.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 */
	public BindingEnumeration listBindings(Name name) throws NamingException {
		return listBindings(name.toString());
	}

	/**
	 * Destroy the subcontext specified by name.
	 * 
	 * @param name
	 *            The name of the subcontext to be removed
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public void destroySubcontext(String name) throws NamingException {
		name = mapPolicies(name);
		try {
			LdapResult answer = clnt.delete(fullyQualifiedName(name));
			if (answer.status != 0) {
				processReturnCode(answer, name);
			}

		} catch (LdapReferralException e) {

			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.destroySubcontext(name);
			return;

		} catch (NamingException e) {
			throw e;

		} catch (Exception e) {

			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;

		}

	}

	/**
	 * Destroy the subcontext specified by name.
	 * 
	 * @param name
	 *            The name of the subcontext to be removed
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public void destroySubcontext(Name name) throws NamingException {
		destroySubcontext(name.toString());

	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public Context createSubcontext(String name) throws NamingException {
		return createSubcontext(new CompositeName(name));

	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            ignored
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public Context createSubcontext(Name name) throws NamingException {
		throw new OperationNotSupportedException(new CompositeName(currentDN),
				this, name, "");
	}

	/**
	 * Looks up the named object; same as lookup.
	 * 
	 * @param name
	 *            The name of the object to be looked up
	 * 
	 * @return The object bound to name
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */

	public Object lookupLink(Name name) throws NamingException {

		return lookup(name);
	}

	/**
	 * Looks up the named object; same as lookup.
	 * 
	 * @param name
	 *            The name of the object to be looked up
	 * 
	 * @return The object bound to name
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public Object lookupLink(String name) throws NamingException {
		return lookup(name);
	}

	/**
	 * Retrieves the parser for the namespace.
	 * 
	 * @param name
	 *            The name of the parser
	 * 
	 * @return The parser for this name space
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 * @see NameParser
	 */
	public NameParser getNameParser(Name name) throws NamingException {
		return parser;

	}

	/**
	 * Retrieves the parser for the namespace.
	 * 
	 * @param name
	 *            The name of the parser
	 * 
	 * @return The parser for this name space
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 * 
	 * @see NameParser
	 */
	public NameParser getNameParser(String name) throws NamingException {
		return parser;

	}

	/**
	 * Composes the name of this context with a name relative to this context.
	 * The result is returned as a single component.
	 *
	 * @param name
	 *            A name relative to this context
	 * @param prefix
	 *            the name of this context relative to one of its ancestors
	 * 
	 * @return the composition of prefix and name
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public Name composeName(Name name, Name prefix) throws NamingException {
		String comp = composeName(name.toString(), prefix.toString());
		CompositeName n = new CompositeName();

		// The composed DN goes in as one component, so its commas are not split into composite
		// components.
		n.appendComponent(comp);

		return n;
	}

	/**
	 * Composes the name of this context with a name relative to this context.
	 * 
	 * @param name
	 *            A name relative to this context
	 * @param prefix
	 *            the name of this context relative to one of its ancestors
	 * 
	 * @return The concatenation of prefix and name
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public String composeName(String name, String prefix)
			throws NamingException {
		// Both parts pass through the policies before parsing, and name is appended after prefix.
		Name save = parser.parse(mapPolicies(prefix));
		save.appendName(parser.parse(mapPolicies(name)));
		return save.toString();
	}

	/**
	 * Retrieves all the attributes from the named object.
	 * 
	 * @param name
	 *            The name of the object from which to retrieve attributes
	 * 
	 * @return The set of attributes with values that is associated with an
	 *         object.
	 * @exception NamingException
	 *                Thrown when trying to retrieve all the attributes and
	 *                values associated with an object or when trying to
	 *                retrieve all attributes
	 */
	public AttributeSet getAttributes(String name) throws NamingException {
		return getAttributes(name, null);
	}

	/**
	 * Retrieves the attributes from the named object.
	 * 
	 * @param name
	 *            The name of the object from which to retrieve attributes
	 * 
	 * @param attrIds
	 *            The names of attributes to retrieve
	 * 
	 * @return The set of requested attributes together with their values.
	 * 
	 * @exception NamingException
	 *                Thrown when retrieving specified attributes and their
	 *                values associated with an object fails
	 */
	public AttributeSet getAttributes(String name, String[] attrIds)
			throws NamingException {

		name = mapPolicies(name);
		SearchConstraints cons = new SearchConstraints();
		// base object scope
		cons.setSearchScope(0);
		cons.setReturningAttributes(attrIds);

		try {
		LdapResult answer = doSearch(name, "(objectClass=*)", cons);

			// A null attrIds requests all attributes. The same one-entry rule as in lookup
			// applies.
			if (answer.status != 0
					|| answer.entries == null || answer.entries.size() != 1) {
				processReturnCode(answer, name);
			}

			return ((LdapEntry) answer.entries.elementAt(0)).attributes;

		} catch (LdapReferralException e) {

			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			return refCtx.getAttributes(name, attrIds);

		}

	}

	/**
	 * Retrieves all the attributes from the named object.
	 * 
	 * @param name
	 *            The name of the object from which to retrieve attributes
	 * 
	 * @return The attributes with values that is associated with an object.
	 * @exception NamingException
	 *                Thrown when trying to retrieve all the attributes and
	 *                values associated with an object
	 */

	public AttributeSet getAttributes(Name name) throws NamingException {
		return getAttributes(name.toString(), null);
	}

	/**
	 * Retrieves the attributes from the named object.
	 * 
	 * @param name
	 *            The name of the object from which to retrieve attributes
	 * 
	 * @param attrs
	 *            A list of attributes to retrieve
	 * 
	 * @return the set of requested attributes together with their values
	 * 
	 * @exception NamingException
	 *                Thrown when trying to retrieve all the attributes and
	 *                values associated with an object
	 */
	public AttributeSet getAttributes(Name name, String[] attrs)
			throws NamingException {

		return getAttributes(name.toString(), attrs);
	}

	/**
	 * Modify the attributes associated with an object, used the specified mode.
	 * 
	 * @param name
	 *            The name of the object whose attributes are modified
	 * 
	 * @param mode
	 *            The modification mode
	 * 
	 * @param set
	 *            The attributes with the new values to be modified
	 * 
	 * @exception NamingException
	 *                Thrown when the modification fails
	 */
	public void modifyAttributes(String name, int mode, AttributeSet set)
			throws NamingException {
		
		name = mapPolicies(name);
		try {
			// This IllegalArgumentException, like one from convertToLdapModCode for an unknown
			// mode, is caught below. It reaches the caller as the root cause of a NamingException.
			if (set == null || set.getAttributeCount() == 0)
				throw new IllegalArgumentException(
						"Cannot modify without an attribute");

			String dn = fullyQualifiedName(name);
			int ldapMode = convertToLdapModCode(mode);
			// Every attribute gets the same operation code. The loop stops at whichever ends
			// first: the array length or the enumeration.
			int[] ldapModCodes = new int[set.getAttributeCount()];
			Attribute[] ldapAttrs = new Attribute[set.getAttributeCount()];

			AttributeEnumeration ae = set.getAttributes();
			for (int i = 0; i < ldapModCodes.length && ae.hasMoreElements(); i++) {
				ldapModCodes[i] = ldapMode;
				ldapAttrs[i] = ae.next();

			}

			LdapResult answer = clnt.modify(dn, ldapModCodes, ldapAttrs);
			if (answer.status != 0) {

				processReturnCode(answer, name);
			}

		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.modifyAttributes(name, mode, set);

		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;
		}

	}

	/**
	 * Modify the attributes associated with an object, using the specified
	 * mode.
	 * 
	 * @param name
	 *            The Name of the object whose attributes are modified
	 * 
	 * @param mode
	 *            The modification mode
	 * 
	 * @param set
	 *            The attributes with the new values to be modified
	 * 
	 * @exception NamingException
	 *                Thrown when the modification fails
	 */
	public void modifyAttributes(Name name, int mode, AttributeSet set)
			throws NamingException {

		modifyAttributes(name.toString(), mode, set);
	}

	/**
	 * Modify the attributes associated with an object, using a sequence of
	 * modifications.
	 * 
	 * @param name
	 *            The name of the object whose attributes are modified
	 * 
	 * @param modificationEnumeration
	 *            Sequence of modifications
	 * 
	 * @exception NamingException
	 *                Thrown when the modification fails
	 */
	public void modifyAttributes(String name,
			ModificationEnumeration modificationEnumeration)
			throws NamingException {
		name = mapPolicies(name);
		try {
			if (modificationEnumeration == null
					|| modificationEnumeration.getModificationItemCount() == 0)
				throw new IllegalArgumentException(
						"Cannot modify without an attribute");

			String dn = fullyQualifiedName(name);

			int[] ldapModCodes = new int[modificationEnumeration
					.getModificationItemCount()];
			Attribute[] ldapAttrs = new Attribute[modificationEnumeration
					.getModificationItemCount()];

			// Unlike the single-mode variant, each item carries its own operation, and that
			// operation is converted per item.
			for (int i = 0; i < ldapModCodes.length
					&& modificationEnumeration.hasMoreElements(); i++) {
				ModificationItem item = modificationEnumeration.next();

				ldapModCodes[i] = convertToLdapModCode(item
						.getModificationOp());
				ldapAttrs[i] = item.getAttribute();

			}

			LdapResult answer = clnt.modify(dn, ldapModCodes, ldapAttrs);
			if (answer.status != 0) {

				processReturnCode(answer, name);
			}

		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.modifyAttributes(name, modificationEnumeration);

		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;
		}

	}

	/**
	 * Modify the attributes associated with an object, specified by a sequence
	 * of modifications.
	 * 
	 * @param name
	 *            The name of the object whose attributes are modified
	 * 
	 * @param modificationEnumeration
	 *            Sequence of modifications
	 * 
	 * @exception NamingException
	 *                Thrown when the modification fails
	 */
	public void modifyAttributes(Name name,
			ModificationEnumeration modificationEnumeration)
			throws NamingException {

		modifyAttributes(name.toString(), modificationEnumeration);
	}

	/**
	 * Bind an object with associated attributes by adding a new entry.
	 * 
	 * @param name
	 *            The name of the object to be bound; if it has a subcontext
	 *            then name is the fully qualified pathname
	 * 
	 * @param object
	 *            The object to be bound
	 * 
	 * @param set
	 *            A set of attributes to be associated with the object
	 * 
	 * @exception NamingException
	 *                Thrown when trying to bind an object in LDAP name service
	 * 
	 */
	public void bind(String name, Object object, AttributeSet set)
			throws NamingException {
		name = mapPolicies(name);
		try {
			if (set == null || set.getAttributeCount() == 0)
				throw new IllegalArgumentException(
						"Cannot create without attributes");

			String dn = fullyQualifiedName(name);

			// Only set goes into the new entry. object is passed on only when a referral is
			// followed.
			LdapEntry le = new LdapEntry(dn, set);
			LdapResult answer = clnt.add(le);
			if (answer.status != 0) {

				processReturnCode(answer, name);
			}

		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			refCtx.bind(name, object, set);

		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {

			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;

		}

	}

	/**
	 * Bind an object with associated attributes.
	 * 
	 * @param name
	 *            The name of the object
	 * 
	 * @param object
	 *            The object to be bound
	 * 
	 * @param set
	 *            The set of attributes to be associated with the object
	 * 
	 * @exception NamingException
	 *                Thrown when trying to bind an object in LDAP name service
	 * 
	 */
	public void bind(Name name, Object object, AttributeSet set)
			throws NamingException {

		bind(name.toString(), object, set);
	}

	/**
	 * Replaces the attributes of the named object with attrs.
	 * 
	 * @param name
	 *            The name of the object to bind; name cannot be empty
	 * 
	 * @param object
	 *            ignored
	 * 
	 * @param attrs
	 *            The attributes to be associated with the object
	 * 
	 * @exception NamingException
	 *                Thrown when trying to bind an object in LDAP name service
	 */
	public void rebind(String name, Object object, AttributeSet attrs)
			throws NamingException {
		// Mode 2 maps to the LDAP replace operation, so the values of each given attribute replace
		// the existing ones. object is not used.
		modifyAttributes(name, 2, attrs);
	}

	/**
	 * Replaces the attributes of the named object with attrs.
	 * 
	 * @param name
	 *            The name of the object to bind; name cannot be empty
	 * 
	 * @param object
	 *            ignored
	 * 
	 * @param attrs
	 *            The attributes to be associated with the object
	 * 
	 * @exception NamingException
	 *                Thrown when trying to bind an object in LDAP name service
	 * 
	 */
	public void rebind(Name name, Object object, AttributeSet attrs)
			throws NamingException {
		rebind(name.toString(), object, attrs);
	}

	/**
	 * Create the subcontext specified by name.
	 * 
	 * @param name
	 *            The name of the subcontext to be created
	 * 
	 * @param set
	 *            The Attributes to associate with the subcontext
	 * 
	 * @return the newly created context
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public DSContext createSubcontext(String name, AttributeSet set)
			throws NamingException {

		name = mapPolicies(name);
		try {
			if (set == null || set.getAttributeCount() == 0)
				throw new IllegalArgumentException(
						"Cannot create without attributes");
			String dn = fullyQualifiedName(name);

			LdapEntry le = new LdapEntry(dn, set);
			LdapResult answer = clnt.add(le);

			if (answer.status != 0) {
				processReturnCode(answer, name);

			}

			// The new context's type comes from the objectClass in the supplied set, not from the
			// server. Without an objectClass, the entry is still added and null is returned.
			AttributeEnumeration attrs = set.getAttributes();
			while (attrs.hasMoreElements()) {

				Attribute attr = attrs.next();

				if (attr.getAttributeId().equalsIgnoreCase("objectClass")) {
					// get the object type from its object classes
					return (LdapCtx) LdapCtxFactory.getObjectInstance(this,
							dn, attr.getValues());
				}
			}

			return null;

		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refCtx = (LdapReferralContext) e
					.getReferralContext();
			return refCtx.createSubcontext(name, set);

		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {

			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name));
			ne.setRootCause(e);
			throw ne;

		}

	}

	/**
	 * Create the subcontext specified by name.
	 * 
	 * @param name
	 *            The name of the subcontext to be created
	 * 
	 * @param set
	 *            The Attributes to associate with the subcontext
	 * 
	 * @return the newly created context
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public DSContext createSubcontext(Name name, AttributeSet set)
			throws NamingException {
		return createSubcontext(name.toString(), set);
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            The name of the object
	 * 
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public DSContext getSchema(Name name) throws NamingException {
		return getSchema(name.toString());
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            The name of the object
	 * 
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public DSContext getSchema(String name) throws NamingException {

		throw new OperationNotSupportedException(new CompositeName(currentDN),
				this, new CompositeName(name), "");

	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            The name of the object class
	 * 
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public DSContext getSchemaClassDefinition(Name name) throws NamingException {

		return getSchemaClassDefinition(name.toString());
	}

	/**
	 * Not supported.
	 * 
	 * @param name
	 *            The name of the object class
	 * 
	 * @exception NamingException
	 *                this method is not supported.
	 */
	public DSContext getSchemaClassDefinition(String name)
			throws NamingException {
		throw new OperationNotSupportedException(new CompositeName(currentDN),
				this, new CompositeName(name), "");
	}

	/*
	 * Perform the underlying LDAP search operation that all the search methods
	 * use.
	 * 
	 * @param name The name of the context
	 * 
	 * @param filter The search filter
	 * 
	 * @param ctls The search constraints including the search controls
	 * 
	 * @returns The result of the search operation, including all the search
	 * results
	 */

	protected LdapResult doSearch(String name, String filter,
			SearchConstraints ctls) throws NamingException {

		try {

			int scope = ctls.getSearchScope();

			// base object, subtree, otherwise one level
			scope = (scope == 0 ? 0
					: scope == 2 ? 2
							: 1);

			// true maps to LDAP alias dereferencing 3 (always), and false maps to 1 (only while
			// searching).
			int derefLinkFlag = (ctls.getDerefLinkFlag() ? 3
					: 1);

			// Values are always requested, never attribute types alone.
			boolean typesOnly = false;
			String reqAttrs[] = ctls.getReturningAttributes();

			if (reqAttrs != null && reqAttrs.length == 0) {
				// an empty list is sent as a single empty attribute name
				reqAttrs = new String[1];
				reqAttrs[0] = "";
			}

			// A null reqAttrs is passed through unchanged, which the search methods document as
			// returning all attributes. The base is the fully qualified form of name.
			return clnt.search(fullyQualifiedName(name), scope, derefLinkFlag,
					(int) ctls.getCountLimit(), ctls.getTimeLimit(), typesOnly,
					reqAttrs, filter);

		} catch (Exception e) {
			// Any failure, including a NamingException from the client, is rewrapped so the
			// exception names the name given here.
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this, new CompositeName(name));
			ne.setRootCause(e);
			throw ne;
		}

	}

	/**
	 * Search using this context as root. For simplicity, the filter string is
	 * constructed from <code> matchingAttributes </code>.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param matchingAttributes
	 *            The attributes to search for. If empty or null, all objects
	 *            are returned.
	 * 
	 * @return An enumeration of SearchResult instances.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */

	public SearchEnumeration search(Name name, AttributeSet matchingAttributes)
			throws NamingException {
		return search(name.toString(), matchingAttributes, null);

	}

	/**
	 * Search using this context as root. For simplicity, the filter string is
	 * constructed from <code> matchingAttributes </code>.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param matchingAttributes
	 *            The attributes to search for. If empty or null, all objects
	 *            are returned.
	 * 
	 * @return An enumeration of SearchResult instances.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(String name, AttributeSet matchingAttributes)
			throws NamingException {
		return search(name, matchingAttributes, null);
	}

	/**
	 * Search using this context as root. For simplicity, the filter string is
	 * constructed from <code> matchingAttributes </code>.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param matchingAttributes
	 *            The attributes to search for. If empty or null, all objects
	 *            are returned.
	 * 
	 * @param attributesToReturn
	 *            The attributes that should be returned in the results If the
	 *            value is null, all attributes should be returned.
	 * 
	 * @return An enumeration of SearchResult instances.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(String name,
			AttributeSet matchingAttributes, String[] attributesToReturn)
			throws NamingException {

		SearchConstraints cons = new SearchConstraints();
		cons.setReturningAttributes(attributesToReturn);

		String ldapfilter = createStringFilter(matchingAttributes);

		return search(name, ldapfilter, cons);

	}

	/**
	 * Search using this context as root. For simplicity, the filter string is
	 * constructed from <code> matchingAttributes </code>.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param matchingAttributes
	 *            The attributes to search for. If empty or null, all objects
	 *            are returned.
	 * 
	 * @param attributesToReturn
	 *            The attributes that should be returned in the results If the
	 *            value is null, all attributes should be returned.
	 * 
	 * @return An enumeration of SearchResult instances.
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(Name name, AttributeSet matchingAttributes,
			String[] attributesToReturn) throws NamingException {
		return search(name.toString(), matchingAttributes, attributesToReturn);
	}

	/**
	 * Search using the supplied LDAP filter expression. A simple
	 * attribute=value filter on the base object is performed as a compare.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param filterExpr
	 *            ldap filter expression
	 * 
	 * @param cons
	 *            The search controls that specify how the search is be
	 *            performed
	 * 
	 * @return An enumeration of SearchResult instances
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(String name, String filterExpr,
			SearchConstraints cons) throws NamingException {
		LdapResult res = null;
		String[] astr = new String[2];
		
		try {
			name = mapPolicies(name);
			// A filter that searchToCompare accepts is sent as an LDAP compare on astr[0] and
			// astr[1] instead of a search. The result is still wrapped in a search enumeration.
			if (searchToCompare(name, filterExpr, cons, astr)) {
				res = compare(name, astr[0], astr[1]);
				if (!res.compareToSearchResult())
					processReturnCode(res, name);
			} else {

				res = doSearch(name, filterExpr, cons);
				if (res.status != 0 || res.entries == null) {
					processReturnCode(res, name);
				}
			}

			return new LdapSearchEnumerationImpl(this, res,
					fullyQualifiedName(name));

		} catch (LdapReferralException e) {
			if (followReferrals == false)
				throw e;

			LdapReferralContext refContext = (LdapReferralContext) e
					.getReferralContext();
			return refContext.search(name, filterExpr, cons);
		} catch (NamingException e) {
			throw e;
		} catch (Exception e) {
			NamingException ne = new NamingException(
					new CompositeName(currentDN), this,
					new CompositeName(name),e.getMessage());
			ne.setRootCause(e);
			throw ne;
		}

	}

	/**
	 * Search using the supplied LDAP filter expression.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param filterExpr
	 *            ldap filter expression
	 * 
	 * @param cons
	 *            The search controls that specify how the search is be
	 *            performed
	 * 
	 * @return An enumeration of SearchResult instances
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(Name name, String filterExpr,
			SearchConstraints cons) throws NamingException {

		return search(name.toString(), filterExpr, cons);
	}

	/**
	 * Search using the supplied filter expression and arguments.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param expr
	 *            filter expression in MessageFormat syntax
	 * 
	 * @param args
	 *            arrays of objects that will be used to replace filter
	 *            variables
	 * 
	 * @param cons
	 *            The search controls that specify how the search is be
	 *            performed
	 * 
	 * @return An enumeration of SearchResult instances
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(String name, String expr, Object[] args,
			SearchConstraints cons) throws NamingException {
		// Each String argument is escaped before MessageFormat substitutes it, so it cannot open
		// or close filter terms. Example: "a*(b)" is inserted as "a\2a\28b\29". Non-String
		// arguments are formatted by MessageFormat without escaping. expr itself follows
		// MessageFormat quoting, in which a single quote starts quoted text.
		Object[] filterArgs = args;
		if (args != null) {
			filterArgs = new Object[args.length];
			for (int i = 0; i < args.length; i++) {
				filterArgs[i] = (args[i] instanceof String) ? escapeFilterValue((String) args[i])
						: args[i];
			}
		}
		String ldapfilter = MessageFormat.format(expr, filterArgs);
		return search(name, ldapfilter, cons);
	}

	/**
	 * Search using the supplied filter expression and arguments.
	 * 
	 * @param name
	 *            The name of the context at which to begin the search
	 * 
	 * @param expr
	 *            filter expression in MessageFormat syntax
	 * 
	 * @param args
	 *            arrays of objects that will be used to replace filter
	 *            variables
	 * 
	 * @param cons
	 *            The search controls that specify how the search is be
	 *            performed
	 * 
	 * @return An enumeration of SearchResult instances
	 * 
	 * @exception NamingException
	 *                Thrown when a naming exception is encountered
	 */
	public SearchEnumeration search(Name name, String expr, Object[] args,
			SearchConstraints cons) throws NamingException {

		return search(name.toString(), expr, args, cons);
	}

	/**
	 * Accepts only a bare "attr=value". The filter must split on '=' into exactly two tokens, and
	 * each side must tokenize to a single piece with the operator characters returned as tokens.
	 * Parentheses disqualify it: "(cn=x)" splits into "(cn" and "x)", and "(cn" then gives "(" and
	 * "cn". Operators such as ">=" or "~=" leave their first character in the attribute part,
	 * which then splits in two. A value that mixes text with '*', '\\', parentheses or operator
	 * characters also splits, as "a*" does, so such filters go through a real search.
	 */
	private boolean filterToAssertion(String filter, String[] astr) {
		StringTokenizer tok = new StringTokenizer(filter, "=");
		if (tok.countTokens() != 2)
			return false;
		astr[0] = tok.nextToken();
		astr[1] = tok.nextToken();

		tok = new StringTokenizer(astr[0], "()&|!=~><*", true);
		if (tok.countTokens() != 1)
			return false;

		tok = new StringTokenizer(astr[1], "()&|!=~><*\\", true);
		if (tok.countTokens() != 1)
			return false;

		return true;
	}

	/**
	 * Qualifies only when all four hold: the scope is 0 (base object), links are not dereferenced,
	 * the returning attributes are null or empty, and the filter passes filterToAssertion. astr
	 * may be partly filled even when false is returned, so callers read it only after true.
	 */
	private boolean searchToCompare(String name, String filter,
			SearchConstraints constraints, String[] astr) {

		// only base object searches qualify
		if (constraints.getSearchScope() != 0) {

			return false;
		}
		if (constraints.getDerefLinkFlag()) {

			return false;
		}
		String[] attrs = constraints.getReturningAttributes();
		if (attrs != null) {
			if (attrs.length != 0) {

				return false;
			}
		}

		if (!filterToAssertion(filter, astr)) {

			return false;
		}
		return true;
	}

	protected LdapResult compare(String name, String attrId, String value) {
		return clnt.compare(fullyQualifiedName(name), attrId, value);
	}

	public Properties removeFromEnvironment(Properties props)
			throws NamingException {

		throw new OperationNotSupportedException(null, null, null,
				"Changing environment not supported yet");
	}

	public Properties addToEnvironment(Properties props) throws NamingException {

		// props becomes the environment before the exception is thrown, so getEnvironment returns
		// it afterwards. followReferrals and policies keep their earlier values.
		envprops = props;

		throw new OperationNotSupportedException(null, null, null,
				"Changing environment not supported yet");
	}

	public Properties getEnvironment() throws NamingException {
		return envprops;
	}

	/*
	 * Maps a directory modification mode onto the LDAP modify operation code.
	 * 
	 * @mode The modification mode
	 */

	static int convertToLdapModCode(int mode) {

		// Returns LDAP modify operation codes, where 0 is add, 1 is delete and 2 is replace. So
		// mode 1 adds, mode 2 replaces and mode 3 deletes. Any other mode throws
		// IllegalArgumentException.
		switch (mode) {

		case 1:
			return 0;

		case 2:
			return 2;

		case 3:
			return 1;

		default:
			throw new IllegalArgumentException(
					"Invalid modification code");
		}

	}

	/*
	 * Static method to construct an LDAP search filter string from a set
	 * of attributes. Used by search methods which take an AttributeSet instead
	 * of an LDAP filter expression.
	 * 
	 * param matchingAttributes The Attributes to search for
	 */

	static String createStringFilter(AttributeSet matchingAttributes) {

		// Null or empty input gives the bare filter "objectClass=*", without parentheses.
		// Otherwise every value becomes its own term inside one AND, so each value of a
		// multi-valued attribute must match. An attribute with no values becomes a presence test.
		// Example: cn with "a*" and sn with no values give "(& (cn=a\2a)(sn=*))". Attribute ids
		// are inserted as given.
		if (matchingAttributes == null || matchingAttributes.getAttributeCount() == 0)
			return "objectClass=*";

		String ldapfilter = "(& ";

		AttributeEnumeration setName = matchingAttributes.getAttributes();

		while (setName.hasMoreElements()) {
			Attribute attr = setName.next();

			if (attr.getValueCount() == 0) {

				ldapfilter += "(" + attr.getAttributeId() + "=" + "*)";
				continue;
			}
			try {
				Enumeration val = attr.getValues();

				while (val.hasMoreElements()) {

					Object value = val.nextElement();

					ldapfilter = ldapfilter + "(" + attr.getAttributeId()
							+ "=" + escapeFilterValue(value.toString()) + ")";
				}
			} catch (NamingException e) {
				// A NamingException while reading values discards the terms built so far and
				// yields "".
				return "";
			}

		}

		ldapfilter += ")";

		return ldapfilter;

	}

	/*
	 * Encodes the characters that have a special meaning in an LDAP search
	 * filter value (RFC 2254).
	 */
	private static String escapeFilterValue(String value) {
		// Each of '*', '(', ')', '\\' and NUL becomes a backslash plus two hex digits, per RFC
		// 2254, and all other characters pass through. Example: "x(1)" becomes "x\281\29". The
		// backslash is escaped too, so an input that already holds escapes keeps them as literal
		// text.
		StringBuffer sb = new StringBuffer(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '*':
				sb.append("\\2a");
				break;
			case '(':
				sb.append("\\28");
				break;
			case ')':
				sb.append("\\29");
				break;
			case '\\':
				sb.append("\\5c");
				break;
			case '\0':
				sb.append("\\00");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/*
	 * Maps name components to the names configured in the policies.
	 * 
	 * @param name Object name to be mapped
	 */

	private String mapPolicies(String name) throws NamingException {
		if (policies == null) {
			return name;
		}

		return mapPolicies(new CompositeName(name));
	}

	/**
	 * Rewrites a composite name with the policy table. The first component found as a key is
	 * replaced by its value. The components after it are mapped recursively. The parts are then
	 * rejoined in DN order, last part first. Example: for "a/b/c" with "b" mapped to "ou=P", the
	 * result is "c,ou=P,a". An empty policy value drops the component, so "a/b" gives "a". With no
	 * matching component, the composite string is returned unchanged, "/" separators included.
	 */
	private String mapPolicies(Name name) throws NamingException {

		if (policies == null) {
			return name.toString();
		}

		for (int i = 0; i < name.getComponentCount(); i++) {
			String policyName = policies.getProperty(name.getComponent(i));
			if (policyName != null) {
				// oldprefix is the composite string of the components before i, so a prefix such
				// as "a/x" keeps its "/" form. Only the matched component and the suffix are moved
				// into DN order.
				String oldprefix = name.getPrefix(i).toString();
				String oldsuffix = mapPolicies(name.getSuffix(i + 1));
				String newprefix = oldprefix;
				if (newprefix.equals(""))
					newprefix = policyName;
				else if (!policyName.equals(""))
					newprefix = policyName + "," + oldprefix;
				if (newprefix.equals(""))
					newprefix = oldsuffix;
				else if (!oldsuffix.equals(""))
					newprefix = oldsuffix + "," + newprefix;
				return newprefix;
			}
		}
		return name.toString();
	}

	/**
	 * The environment property wins. The system property is read only when useSysProps is set and
	 * the environment has none. A SecurityException while reading it leaves the context without
	 * policies. When policies is null, mapPolicies returns names unchanged.
	 */
	private void setPolicies(boolean useSysProps) {
		String p = null;

		if (envprops != null) {
			p = envprops.getProperty(POLICIES_PROPERTY);
		}
		if (useSysProps && (p == null)) {
			try {
				p = System.getProperty(POLICIES_PROPERTY);
			} catch (SecurityException e) {
				// ignore
			}
		}
		if (p == null) {
			policies = null;
			return;
		}

		policies = new Properties();

		// Only tab, newline and carriage return separate tokens, so keys and values may contain
		// spaces. Tokens are read strictly as key, value pairs, so the property must hold an even
		// number of tokens. Example: "x\tou=X\ny\tou=Y" gives x to ou=X and y to ou=Y.
		StringTokenizer parser = new StringTokenizer(p, "\t\n\r");
		while (parser.hasMoreTokens()) {
			String key = parser.nextToken();
			String val = parser.nextToken();
			policies.put(key, val);
		}
	}

	/**
	 * Extracts URLS from LDAP 'errorMessage'
	 */
	private static String[] extractURLs(String message) {
		// The text before the first newline is not taken as a URL. Each newline starts one entry,
		// so the array length equals the newline count. Example: "text\nu1\nu2" has two newlines
		// and yields {"u1", "u2"}.
		int urlCount = 0;
		int start = 0;
		// extract url(s) from the error message - their
		// count will be used as as the array size
		while ((start = message.indexOf('\n', start)) >= 0) {
			start++;
			urlCount++;
		}

		String[] referrals = new String[urlCount];
		if (urlCount == 0) {
			return referrals;	// no line after the first: no URLs
		}

		// extract urls from the errorMessage- they
		// will be stored in the referrals array
		int offset = 0;
		start = message.indexOf('\n') + 1;
		int end;
		while ((end = message.indexOf('\n', start)) >= 0) {
			referrals[offset++] = message.substring(start, end);
			start = end + 1;
		}
		// The last line has no newline after it, so it is taken after the loop. A message ending
		// in a newline therefore gets a final entry of "".
		referrals[offset] = message.substring(start);

		return referrals;
	}

}
