package unnamed

/** Supplies the title of a recording whose own title is blank. */
interface CredentialsReader : () -> String
