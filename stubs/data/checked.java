// The payload of SET CHECKED @checked.java: the checkbox's new state.
return new BooleanValue(true);
