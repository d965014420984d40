// Job 3: one new line for the log (LOG ADD @logline.java): a newline, then the server's time; as the
// answer to a link (ON OPEN LINK ...) it names the link the client sent.
String line = "\nServer " + new java.text.SimpleDateFormat("HH:mm:ss").format(new Date());
return new TextValue(request == null ? line : line + ": link " + request.payload);
