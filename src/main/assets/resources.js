// The page's own strings. DictionaryScreen sets each of them again in the chosen language once the
// home page is shown (STRING_STOP = decode64('...'); and so on); these English texts stand until then.
var STRING_STOP = 'Stop';
var STRING_STOPPING = 'Stopping…';
var STRING_NOT_FOUND = 'Not found';
var STRING_SELECT_ONE_OR_NONE = 'Select one or none';
