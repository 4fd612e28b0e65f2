-- Mobile notifications: the devices of the users
CREATE TABLE mobiles_notification (
  idmobile VARCHAR,
  plateforme VARCHAR,
  login VARCHAR,
  date TIMESTAMP
);
