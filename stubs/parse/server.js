// Local Parse back end of the app (comments, social users, push installations): parse-server on the
// PostgreSQL database that start.sh sets up. The app's Parse SDK talks REST to SERVER_URL + '/'.
// Logs go to stdout only (start.sh keeps them in /tmp/dwnld-parse), never into a ./logs folder.
process.env.PARSE_SERVER_LOGS_FOLDER = 'null';
const { ParseServer } = require('parse-server');

const PORT = 1337;
const SERVER_URL = `http://127.0.0.1:${PORT}/parse`;

ParseServer.startApp({
  appId: 'dwnld',
  masterKey: process.env.PARSE_MASTER_KEY || 'dwnld-local-master-key',
  serverURL: SERVER_URL,
  databaseURI: process.env.PARSE_DATABASE_URI || 'postgres://dwnld:dwnld@127.0.0.1:5432/dwnld_parse',
  port: PORT,
  host: '127.0.0.1',
  mountPath: '/parse',
  // The app creates its classes (comment, Annotation) by saving them from the client.
  allowClientClassCreation: true,
  // Comment rows show their author's name and photo, so users stay readable by others.
  enforcePrivateUsers: false,
  logLevel: process.env.PARSE_LOG_LEVEL || 'warn',
});
